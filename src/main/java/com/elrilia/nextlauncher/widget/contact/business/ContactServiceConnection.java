/*
 * Keeps the owner's photoLoader in step with the bound service. It is set from the binder when the
 * service connects and cleared when it disconnects, so code reading it meets null while unbound.
 */
package com.elrilia.nextlauncher.widget.contact.business;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elrilia.nextlauncher.widget.contact.ContactInfoServiceStub;

class ContactServiceConnection implements ServiceConnection {
	final ContactDataHandler owner;

	ContactServiceConnection(ContactDataHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		owner.photoLoader = ContactInfoServiceStub.asInterface(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		owner.photoLoader = null;
	}
}
