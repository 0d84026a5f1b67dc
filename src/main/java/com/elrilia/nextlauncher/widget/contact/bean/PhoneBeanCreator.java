/*
 * Rebuilds a PhoneBean from a Parcel on behalf of PhoneBean.CREATOR, reading the number, the type
 * and the primary flag in that order.
 */
package com.elrilia.nextlauncher.widget.contact.bean;

import android.os.Parcel;
import android.os.Parcelable;

class PhoneBeanCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel source) {
		return readPhoneBean(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newPhoneBeanArray(size);
	}

	public PhoneBean readPhoneBean(Parcel src) {
		PhoneBean pb = new PhoneBean();
		pb.number = src.readString();
		pb.type = src.readInt();
		// The flag travels as an int, and any value other than 1 reads as not primary.
		pb.primary = src.readInt() == 1;
		return pb;
	}

	public PhoneBean[] newPhoneBeanArray(int size) {
		return null;
	}
}
