/*
 * Reads the slot's summary off the UI thread through readSummary, then hands it with the slot
 * number to the backup's callback on the UI thread.
 */
package com.elrilia.nextlauncher.widget.contact.business;

import android.os.AsyncTask;

import com.elrilia.nextlauncher.widget.contact.bean.ContactSummary;

class BackupInfoTask extends AsyncTask<Void, Void, ContactSummary> {
	final ContactBackup backup;

	BackupInfoTask(ContactBackup backup) {
		this.backup = backup;
	}

	@Override
	protected ContactSummary doInBackground(Void... params) {
		return backup.readSummary();
	}

	@Override
	protected void onPostExecute(ContactSummary result) {
		backup.callback.onInfoLoaded(backup.slot, result);
	}
}
