// Stand-in for the device's contacts and call log (the system providers behind ContactsContract and
// CallLog), which no registry serves: one small ContentProvider over SQLite for the authorities
// com.android.contacts and call_log, with the real column names. A run or a test registers one
// instance for both authorities and fills it with addContact, updateContact, deleteContact and
// addCall, which notify the matching content URIs.
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

public class StandInContactsProvider extends ContentProvider {

	private static final int CONTACTS = 1;
	private static final int CONTACT_ID = 2;
	private static final int CONTACT_PHOTO = 3;
	private static final int RAW_CONTACTS = 4;
	private static final int DATA = 5;
	private static final int PHONES = 6;
	private static final int CALLS = 7;

	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		uriMatcher.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT_ID);
		uriMatcher.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
		uriMatcher.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
		uriMatcher.addURI(ContactsContract.AUTHORITY, "data", DATA);
		uriMatcher.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		uriMatcher.addURI(CallLog.AUTHORITY, "calls", CALLS);
	}

	private SQLiteOpenHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new StandInContactsDatabase(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table;
		String where = null;
		String[] whereArgs = null;
		switch (uriMatcher.match(uri)) {
			case CONTACTS:
				table = "contacts";
				break;
			case CONTACT_ID:
				table = "contacts";
				where = Contacts._ID + "=?";
				whereArgs = new String[] { uri.getPathSegments().get(1) };
				break;
			case CONTACT_PHOTO:
				table = "data";
				where = Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?";
				whereArgs = new String[] { uri.getPathSegments().get(1), Photo.CONTENT_ITEM_TYPE };
				break;
			case RAW_CONTACTS:
				table = "raw_contacts";
				break;
			case DATA:
				table = "data";
				break;
			// Phone rows here carry only the data table's own columns, unlike the system contacts
			// provider, whose data and phone rows also carry the contact's columns such as
			// display_name.
			case PHONES:
				table = "data";
				where = Data.MIMETYPE + "=?";
				whereArgs = new String[] { Phone.CONTENT_ITEM_TYPE };
				break;
			case CALLS:
				table = "calls";
				break;
			default:
				return null;
		}
		if (where != null) {
			// The URI's own condition comes first, so its arguments go before the caller's.
			if (selection != null) {
				where = where + " AND (" + selection + ")";
			}
			selection = where;
			selectionArgs = join(whereArgs, selectionArgs);
		}
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(table);
		return qb.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
	}

	private static String[] join(String[] first, String[] second) {
		if (second == null) {
			return first;
		}
		String[] all = new String[first.length + second.length];
		System.arraycopy(first, 0, all, 0, first.length);
		System.arraycopy(second, 0, all, first.length, second.length);
		return all;
	}

	/**
	 * Adds a contact with one raw contact, a mobile phone row per number and, when photo holds
	 * image bytes, a photo row that the contact's photo_id names. Returns the contact id.
	 */
	public long addContact(String name, byte[] photo, String... numbers) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(Contacts.DISPLAY_NAME, name);
		values.put(Contacts.SORT_KEY_PRIMARY, name);
		values.put(Contacts.HAS_PHONE_NUMBER, numbers.length > 0 ? 1 : 0);
		values.put(Contacts.PHOTO_ID, 0);
		long contactId = db.insert("contacts", null, values);
		values = new ContentValues();
		values.put(RawContacts.CONTACT_ID, contactId);
		values.put(RawContacts.VERSION, 1);
		values.put(RawContacts.DELETED, 0);
		long rawId = db.insert("raw_contacts", null, values);
		insertPhones(db, contactId, rawId, numbers);
		if (photo != null) {
			values = new ContentValues();
			values.put(Data.CONTACT_ID, contactId);
			values.put(Data.RAW_CONTACT_ID, rawId);
			values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
			values.put(Photo.PHOTO, photo);
			long photoId = db.insert("data", null, values);
			values = new ContentValues();
			values.put(Contacts.PHOTO_ID, photoId);
			db.update("contacts", values, Contacts._ID + "=?", new String[] { String.valueOf(contactId) });
		}
		notifyContacts();
		return contactId;
	}

	/**
	 * Renames the contact, replaces its numbers and bumps its raw contact's version.
	 */
	public void updateContact(long contactId, String name, String... numbers) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String[] idArgs = new String[] { String.valueOf(contactId) };
		ContentValues values = new ContentValues();
		values.put(Contacts.DISPLAY_NAME, name);
		values.put(Contacts.SORT_KEY_PRIMARY, name);
		values.put(Contacts.HAS_PHONE_NUMBER, numbers.length > 0 ? 1 : 0);
		db.update("contacts", values, Contacts._ID + "=?", idArgs);
		db.execSQL("UPDATE raw_contacts SET " + RawContacts.VERSION + "=" + RawContacts.VERSION + "+1 WHERE "
				+ RawContacts.CONTACT_ID + "=?", idArgs);
		db.delete("data", Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
				new String[] { String.valueOf(contactId), Phone.CONTENT_ITEM_TYPE });
		long rawId = 0;
		Cursor c = db.query("raw_contacts", new String[] { RawContacts._ID }, RawContacts.CONTACT_ID + "=?", idArgs,
				null, null, null);
		if (c.moveToFirst()) {
			rawId = c.getLong(0);
		}
		c.close();
		insertPhones(db, contactId, rawId, numbers);
		notifyContacts();
	}

	public void deleteContact(long contactId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String[] idArgs = new String[] { String.valueOf(contactId) };
		db.delete("contacts", Contacts._ID + "=?", idArgs);
		db.delete("raw_contacts", RawContacts.CONTACT_ID + "=?", idArgs);
		db.delete("data", Data.CONTACT_ID + "=?", idArgs);
		notifyContacts();
	}

	/**
	 * Adds a call of the given CallLog.Calls type, dated now. Returns its id.
	 */
	public long addCall(String number, int type, boolean isNew) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, number);
		values.put(CallLog.Calls.TYPE, type);
		values.put(CallLog.Calls.NEW, isNew ? 1 : 0);
		values.put(CallLog.Calls.DATE, System.currentTimeMillis());
		long id = dbHelper.getWritableDatabase().insert("calls", null, values);
		getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
		return id;
	}

	private static void insertPhones(SQLiteDatabase db, long contactId, long rawId, String[] numbers) {
		for (String number : numbers) {
			ContentValues values = new ContentValues();
			values.put(Data.CONTACT_ID, contactId);
			values.put(Data.RAW_CONTACT_ID, rawId);
			values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			values.put(Phone.NUMBER, number);
			values.put(Phone.TYPE, Phone.TYPE_MOBILE);
			db.insert("data", null, values);
		}
	}

	private void notifyContacts() {
		Context context = getContext();
		context.getContentResolver().notifyChange(Contacts.CONTENT_URI, null);
		context.getContentResolver().notifyChange(RawContacts.CONTENT_URI, null);
		context.getContentResolver().notifyChange(Data.CONTENT_URI, null);
	}

	/**
	 * Gives null for every URI, unlike the system contacts provider, which returns the directory
	 * or item MIME type of each contacts URI.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * insert, delete and update change nothing here and return null or 0, unlike the system
	 * contacts and call log providers, which write through them. Rows come only from addContact,
	 * updateContact, deleteContact and addCall.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
