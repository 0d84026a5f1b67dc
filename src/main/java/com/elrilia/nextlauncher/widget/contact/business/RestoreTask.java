/*
 * Runs backup.restore() on the AsyncTask worker thread, then passes its boolean outcome to the
 * backup's callback on the UI thread through onPostExecute.
 */
package com.elrilia.nextlauncher.widget.contact.business;

import android.os.AsyncTask;

class RestoreTask extends AsyncTask<Void, Void, Boolean> {
	final ContactBackup backup;

	RestoreTask(ContactBackup backup) {
		this.backup = backup;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return backup.restore();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		backup.callback.onRestoreFinished(result);
	}
}
