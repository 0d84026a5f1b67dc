// Stand-in for the device's contacts and call log database: the in-memory tables behind
// StandInContactsProvider, with the real column names of ContactsContract and CallLog.
package com.android.providers.contacts;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class StandInContactsDatabase extends SQLiteOpenHelper {

	StandInContactsDatabase(Context context) {
		// No name: an in-memory database, fresh for each provider.
		super(context, null, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
				+ " sort_key TEXT, has_phone_number INTEGER, photo_id INTEGER)");
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
				+ " version INTEGER, deleted INTEGER)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
				+ " raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 INTEGER, data15 BLOB)");
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, type INTEGER,"
				+ " new INTEGER, date INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
