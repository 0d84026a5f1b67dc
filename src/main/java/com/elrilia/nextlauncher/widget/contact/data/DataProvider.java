/*
 * Serves a content provider over the database opened by SettingDatabaseHelper. Each operation
 * passes the URI and the caller's selection to UriQuery to get a table name and a where clause,
 * then runs them on the writable database. Insert, delete and update notify observers of the
 * request URI only when a row actually changed. Query registers its cursor on that same URI, so an
 * open cursor is told to refresh after any successful write.
 */
package com.elrilia.nextlauncher.widget.contact.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class DataProvider extends ContentProvider {

	private SettingDatabaseHelper dbHelper;

	@Override
	public boolean onCreate() {
		// The helper is the process-wide singleton, so this provider and any other user share one
		// database connection.
		dbHelper = SettingDatabaseHelper.getInstance(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		UriQuery uriQuery = new UriQuery(uri, selection, selectionArgs);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(uriQuery.table);
		// Reads also go through the writable database. SQLiteOpenHelper opens the file, and
		// creates or upgrades it, on the first such call.
		Cursor c = qb.query(dbHelper.getWritableDatabase(), projection, uriQuery.where, uriQuery.whereArgs, null, null, sortOrder);
		// Watches the same URI that insert, delete and update notify, so open cursors see changes.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		UriQuery uriQuery = new UriQuery(uri, null, null);
		// No where clause means the URI names a whole table, giving a directory type. A URI that
		// yields a where clause is typed as a single item.
		if (TextUtils.isEmpty(uriQuery.where)) {
			return "vnd.android.cursor.dir/" + uriQuery.table;
		} else {
			return "vnd.android.cursor.item/" + uriQuery.table;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Insert uses the URI-only form, so no caller selection takes part.
		UriQuery uriQuery = new UriQuery(uri);
		long id = dbHelper.getWritableDatabase().insert(uriQuery.table, null, values);
		// SQLiteDatabase.insert returns -1 on failure. In that case no notification is sent and
		// the caller receives null instead of a row URI.
		if (id > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return (id > 0) ? ContentUris.withAppendedId(uri, id) : null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		UriQuery uriQuery = new UriQuery(uri, selection, selectionArgs);
		int count = dbHelper.getWritableDatabase().delete(uriQuery.table, uriQuery.where, uriQuery.whereArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		UriQuery uriQuery = new UriQuery(uri, selection, selectionArgs);
		int count = dbHelper.getWritableDatabase().update(uriQuery.table, values, uriQuery.where, uriQuery.whereArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}
}
