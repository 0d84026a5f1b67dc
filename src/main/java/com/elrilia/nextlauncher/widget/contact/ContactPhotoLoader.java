/*
 * Serves contact photos for ContactInfoService through the stub's getBitmap, decoding the stream
 * the contacts provider opens for the given contact uri.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;

class ContactPhotoLoader extends ContactInfoServiceStub{
	
	final ContactInfoService service;
	
	ContactPhotoLoader(ContactInfoService service){
		this.service=service;
	}

	@Override
	public Bitmap getBitmap(Uri uri) throws RemoteException {
		Bitmap bitmap = null;
		try{
			bitmap = BitmapFactory.decodeStream(
					ContactsContract.Contacts.openContactPhotoInputStream(service.getApplicationContext().getContentResolver(), 
							uri));
		}catch(Exception e){
			// Any failure while opening or decoding is logged, and the method then returns null
			// instead of throwing.
			e.printStackTrace();
		}
		return bitmap;
	}
	
}
