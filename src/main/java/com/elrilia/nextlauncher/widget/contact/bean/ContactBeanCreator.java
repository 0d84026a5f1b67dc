/*
 * Rebuilds a ContactBean from a Parcel on behalf of ContactBean.CREATOR, reading each field back
 * in the order writeToParcel wrote it. It sets package-private fields directly.
 */
package com.elrilia.nextlauncher.widget.contact.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

class ContactBeanCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {
		return readContactBean(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newContactBeanArray(size);
	}

	public ContactBean readContactBean(Parcel src) {
		ContactBean contactBean = new ContactBean();
		contactBean.contactId = src.readInt();
		contactBean.rawId = src.readInt();
		contactBean.displayName = src.readString();
		contactBean.photoSource = src.readInt();
		contactBean.photoDataId = src.readInt();
		contactBean.photoPath = src.readString();
		contactBean.photoResName = src.readString();
		contactBean.state = src.readInt();
		contactBean.rank = src.readInt();
		contactBean.extra = src.readInt();
		contactBean.lookupKey = src.readString();
		// readTypedList fills an existing list, so a fresh one is created first; phones is
		// therefore never null after unparceling.
		contactBean.phones = new ArrayList();
		src.readTypedList(contactBean.phones, PhoneBean.CREATOR);
		contactBean.hdPhotoType = src.readInt();
		return contactBean;
	}

	public ContactBean[] newContactBeanArray(int size) {
		return null;
	}
}
