/*
 * Client side of IContactInfoService: it packs getBitmap into a Binder transaction on the remote
 * object and unpacks the reply.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class ContactInfoServiceProxy implements IContactInfoService {
	private IBinder remote;
	
	ContactInfoServiceProxy(IBinder remote) {
		this.remote = remote;
	}
	
	@Override
	public IBinder asBinder() {
		return remote;
	}

	@Override
	public Bitmap getBitmap(Uri uri) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.elrilia.nextlauncher.widget.contact.IContactInfoService");
			// A leading int tells whether a Uri follows, so null is sent as 0 with no body; the
			// stub reads the same layout.
			if (uri != null) {
				data.writeInt(1);
				uri.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
			// Rethrows any exception the remote side wrote, before the result is read.
			reply.readException();
			return reply.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(reply) : null;
		} finally {
			// Both parcels go back to the pool even when transact or readException throws.
			reply.recycle();
			data.recycle();
		}
	}
}
