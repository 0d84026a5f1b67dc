/*
 * Service side of IContactInfoService as a Binder: subclasses implement getBitmap, and onTransact
 * unpacks incoming calls into it and writes the result back. asInterface gives callers in the same
 * process the local object directly and wraps a remote binder in ContactInfoServiceProxy. The
 * descriptor string has to be identical in attachInterface, in both transaction branches and in
 * the proxy, or the interface token checks fail.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public abstract class ContactInfoServiceStub extends Binder
implements IContactInfoService {
	public static IContactInfoService asInterface(IBinder obj) {
		// A null binder yields null instead of a proxy.
		if (obj == null) return null;
		
		IInterface iin = obj.queryLocalInterface("com.elrilia.nextlauncher.widget.contact.IContactInfoService");
		if (iin != null && iin instanceof IContactInfoService) {
			return (IContactInfoService) iin;
		}
		
		return new ContactInfoServiceProxy(obj);
	}

	public ContactInfoServiceStub() {
		// Registers this object under the descriptor so that queryLocalInterface finds it within
		// the same process.
		attachInterface(this, "com.elrilia.nextlauncher.widget.contact.IContactInfoService");
	}
	
	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString("com.elrilia.nextlauncher.widget.contact.IContactInfoService");
                return true;
            }
			// The first call transaction is getBitmap; it reads the interface token, a presence
			// flag, then the Uri, in the order the proxy writes them.
			case FIRST_CALL_TRANSACTION: {
				data.enforceInterface("com.elrilia.nextlauncher.widget.contact.IContactInfoService");
				Uri uri = null;
				if (data.readInt() != 0) {
					uri = Uri.CREATOR.createFromParcel(data);
				}
				
				Bitmap bitmap = getBitmap(uri);
				// The no-exception marker is written before the result so that the proxy's
				// readException consumes it first; the 1/0 flag then says whether a bitmap
				// follows.
				reply.writeNoException();
				if (bitmap != null) {
					reply.writeInt(1);
					bitmap.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				
				return true;
			}
		}
		// Any other code falls through to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
