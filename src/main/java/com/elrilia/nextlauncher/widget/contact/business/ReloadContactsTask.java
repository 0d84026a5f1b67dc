/*
 * Clears the owner's held contacts while holding the owner's monitor, then calls syncContacts
 * outside that lock to refill them on the AsyncTask worker thread; the result is always null.
 */
package com.elrilia.nextlauncher.widget.contact.business;

import android.os.AsyncTask;

/**
 * Empties the held contacts and reads them again from the stored rows, off the UI thread.
 */
class ReloadContactsTask extends AsyncTask<Void, Void, Void> {
	final ContactDataHandler owner;

	ReloadContactsTask(ContactDataHandler owner) {
		this.owner = owner;
	}

	@Override
	protected Void doInBackground(Void... params) {
		synchronized (owner) {
			owner.contacts.clear();
		}
		owner.syncContacts();
		return null;
	}
}
