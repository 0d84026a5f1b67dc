/*
 * Holds one number with its type and a primary flag, and travels between components as a
 * Parcelable.
 */
package com.elrilia.nextlauncher.widget.contact.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One phone number of a contact. The selected number (the contact's activation number) is the one
 * flagged primary.
 */
public class PhoneBean implements Parcelable {

	String number;
	int type;
	boolean primary;

	public static final Parcelable.Creator CREATOR = new PhoneBeanCreator();

	public PhoneBean() {
	}

	public PhoneBean(String number, int type) {
		this.number = number;
		this.type = type;
	}

	public String getNumber() {
		return number;
	}

	public boolean isPrimary() {
		return primary;
	}

	/**
	 * Reads the same flag as isPrimary, so selecting a number also makes it the default.
	 */
	public boolean isDefault() {
		return primary;
	}

	/**
	 * Selecting a number sets primary, which writeToParcel then sends as 1, and clearing the
	 * selection sends 0.
	 */
	public void setSelected(boolean selected) {
		primary = selected;
	}

	/**
	 * Writes number, type and primary in the order PhoneBeanCreator.readPhoneBean reads them.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(number);
		dest.writeInt(type);
		dest.writeInt(primary ? 1 : 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
