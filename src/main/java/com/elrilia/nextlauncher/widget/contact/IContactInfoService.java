package com.elrilia.nextlauncher.widget.contact;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IInterface;
import android.os.RemoteException;

public interface IContactInfoService extends IInterface {
	/**
	 * Returns the bitmap for the given Uri; both the Uri and the result may be null.
	 */
	Bitmap getBitmap(Uri uri) throws RemoteException;
}
