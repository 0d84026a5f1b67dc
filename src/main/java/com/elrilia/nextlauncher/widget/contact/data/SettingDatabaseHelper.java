/*
 * Creates and upgrades the settings database that holds the contact and widget tables, with one
 * shared helper instance handed out by getInstance. A fresh install runs onCreate, which builds
 * the full current schema. An older file runs onUpgrade, which applies each missing change in
 * order.
 */
package com.elrilia.nextlauncher.widget.contact.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SettingDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Raising this requires a new case in onUpgrade for the previous value, or existing databases
	 * will not get the change.
	 */
	private static final int version = 4;

	private static SettingDatabaseHelper instance;

	/**
	 * Creates the instance lazily on the first call and returns that same object afterwards. The
	 * context passed in later calls is ignored.
	 */
	public static SettingDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new SettingDatabaseHelper(context);
		}
		return instance;
	}

	private SettingDatabaseHelper(Context context) {
		super(context, "setting.db", null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Builds the full version-4 schema directly, so onUpgrade never runs on a new install. Its
		// columns must stay in step with what the upgrade steps add.
		db.execSQL("CREATE TABLE IF NOT EXISTS contact (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "widgetId INTEGER, "
				+ "modelGroupIndex INTEGER, "
				+ "contactId INTEGER, "
				+ "photoSource INTEGER, "
				+ "photoPath TEXT, "
				+ "activationNumber TEXT, "
				+ "hdPhotoPath TEXT" + ")");
		db.execSQL("CREATE TABLE IF NOT EXISTS widget (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "widgetId INTEGER, "
				+ "ifInit INTEGER default 0" + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each step falls through so older databases receive every later change
		switch (oldVersion) {
			case 1: {
				db.execSQL("ALTER TABLE contact ADD activationNumber TEXT");
			}
			case 2: {
				// IF NOT EXISTS lets this step run harmlessly if the widget table is already
				// there.
				db.execSQL("CREATE TABLE IF NOT EXISTS widget (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "widgetId INTEGER, "
						+ "ifInit INTEGER default 0" + ")");
			}
			case 3: {
				db.execSQL("ALTER TABLE contact ADD hdPhotoPath TEXT");
			}
		}
	}
}
