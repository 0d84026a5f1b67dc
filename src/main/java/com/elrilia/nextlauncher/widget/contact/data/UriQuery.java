/*
 * Holds the three values DataProvider queries with, fixed at construction from a URI and an
 * optional selection with its arguments.
 */
package com.elrilia.nextlauncher.widget.contact.data;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * Table and where clause for DataProvider: the table is the URI's first path segment, and a
 * second segment is the row's _id, joined with the caller's selection.
 */
class UriQuery {
	final String table;
	final String where;
	final String[] whereArgs;

	UriQuery(Uri uri) {
		this(uri, null, null);
	}

	UriQuery(Uri uri, String selection, String[] selectionArgs) {
		List<String> segments = uri.getPathSegments();
		table = segments.get(0);
		// With only the table segment, the selection and its arguments pass through unchanged,
		// nulls included.
		if (segments.size() < 2) {
			where = selection;
			whereArgs = selectionArgs;
			return;
		}
		where = TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
		int count = selectionArgs == null ? 0 : selectionArgs.length;
		whereArgs = new String[count + 1];
		whereArgs[0] = segments.get(1);
		for (int i = 0; i < count; i++)
			whereArgs[i + 1] = selectionArgs[i];
	}
}
