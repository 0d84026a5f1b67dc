/*
 * Binds every client to one ContactPhotoLoader created with this service, returned unchanged from
 * onBind.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ContactInfoService extends Service {
	ContactInfoServiceStub binder = new ContactPhotoLoader(this);
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

}
