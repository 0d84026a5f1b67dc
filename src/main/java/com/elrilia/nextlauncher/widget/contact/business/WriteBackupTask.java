/*
 * Writes a backup for backup.slot on the AsyncTask worker thread and reads that slot's summary
 * only when the write succeeds. It then reports success, the slot and the summary to the backup's
 * callback on the UI thread.
 */
package com.elrilia.nextlauncher.widget.contact.business;

import android.os.AsyncTask;

import com.elrilia.nextlauncher.widget.contact.bean.ContactSummary;

class WriteBackupTask extends AsyncTask<Void, Void, ContactSummary> {
	final ContactBackup backup;

	WriteBackupTask(ContactBackup backup) {
		this.backup = backup;
	}

	/**
	 * Gives the slot's new summary, or null when the backup failed.
	 */
	@Override
	protected ContactSummary doInBackground(Void... params) {
		return backup.writeBackup() ? backup.readSummary() : null;
	}

	@Override
	protected void onPostExecute(ContactSummary result) {
		backup.callback.onBackupFinished(result != null, backup.slot, result);
	}
}
