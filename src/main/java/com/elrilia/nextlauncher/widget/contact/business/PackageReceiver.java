/*
 * Reads the intent's data Uri, a package Uri whose scheme-specific part is the package name. It
 * reloads only for the contacts provider's package and ignores other packages and intents without
 * data.
 */
package com.elrilia.nextlauncher.widget.contact.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Reloads the contacts when the system's contacts storage has its data cleared.
 */
class PackageReceiver extends BroadcastReceiver {
	final ContactDataHandler owner;

	PackageReceiver(ContactDataHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Uri data = intent.getData();
		if (data != null && "com.android.providers.contacts".equals(data.getSchemeSpecificPart())) {
			owner.reloadContacts();
		}
	}
}
