/*
 * Exposes a read-only content provider that forwards queries to the system contacts provider. Each
 * matched URI maps to Contacts, RawContacts or Phone data. The caller's projection, selection and
 * sort order are passed through unchanged, and each result row is copied into a MatrixCursor. Only
 * a fixed set of column names per kind is copied; any other requested column comes back null.
 * getType, insert, delete and update do nothing and report no result.
 */
package com.elrilia.nextlauncher.widget.contact.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;

public class SystemContactProvider extends ContentProvider {

	/**
	 * The base ends with a slash, so the public URIs below end in a slash too, for example
	 * ".../Contacts/".
	 */
	private static final Uri baseUri = Uri.parse("content://com.elrilia.nextlauncher.widget.contact.provider.SystemContact/");
	public static final Uri contactsUri = Uri.parse(baseUri.toString() + "Contacts" + "/");
	public static final Uri rawContactsUri = Uri.parse(baseUri.toString() + "rawContacts" + "/");
	public static final Uri phonesUri = Uri.parse(baseUri.toString() + "phones" + "/");

	private static final int CONTACTS = 1;
	private static final int CONTACT_ID = 2;
	private static final int RAWCONTACTS = 3;
	private static final int PHONES = 4;

	/**
	 * "Contacts/#" matches only a numeric final segment, which is routed to a single contact.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI("com.elrilia.nextlauncher.widget.contact.provider.SystemContact", "Contacts", CONTACTS);
		uriMatcher.addURI("com.elrilia.nextlauncher.widget.contact.provider.SystemContact", "Contacts/#", CONTACT_ID);
		uriMatcher.addURI("com.elrilia.nextlauncher.widget.contact.provider.SystemContact", "rawContacts", RAWCONTACTS);
		uriMatcher.addURI("com.elrilia.nextlauncher.widget.contact.provider.SystemContact", "phones", PHONES);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor c = null;
		// A null URI or a URI with no match returns a null cursor rather than an empty one.
		if (uri != null) {
			switch (uriMatcher.match(uri)) {
				case CONTACTS: {
					c = queryContacts(Contacts.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
					break;
				}
				case CONTACT_ID: {
					// -1 marks a failed parse. When that happens, the query falls back to all
					// contacts instead of a single one.
					long id = -1;
					try {
						id = ContentUris.parseId(uri);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					if (id != -1) {
						c = queryContacts(ContentUris.withAppendedId(Contacts.CONTENT_URI, id), projection, selection, selectionArgs, sortOrder);
					} else {
						c = queryContacts(Contacts.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
					}
					break;
				}
				case RAWCONTACTS: {
					c = queryRawContacts(RawContacts.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
					break;
				}
				case PHONES: {
					c = queryPhones(Phone.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
					break;
				}
			}
		}
		return c;
	}

	private MatrixCursor queryContacts(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The result keeps exactly the caller's projection as its columns, in the same order.
		MatrixCursor mc = new MatrixCursor(projection);
		Cursor cursor = null;
		try {
			// The same projection is sent to the system provider, so each copied name below must
			// also be in the projection to have a column to read.
			cursor = getContext().getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
			if (cursor != null) {
				cursor.moveToFirst();
				int count = cursor.getCount();
				// The count check keeps an empty source cursor from entering the loop.
				while (count > 0 && !cursor.isAfterLast()) {
					// Each row is sized to the projection, and names not handled below stay null.
					// Example: {_id, display_name, lookup} gives {12, name, null}.
					Object[] items = new Object[projection.length];
					for (int i = 0; i < items.length; i++) {
						String s = projection[i];
						if (s.equals(Contacts._ID)) {
							// Contact ids are read as int, not long.
							items[i] = cursor.getInt(cursor.getColumnIndex(Contacts._ID));
						} else if (s.equals(Contacts.DISPLAY_NAME)) {
							items[i] = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
						} else if (s.equals(Contacts.HAS_PHONE_NUMBER)) {
							items[i] = cursor.getInt(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
						} else if (s.equals(Contacts.PHOTO_ID)) {
							items[i] = cursor.getInt(cursor.getColumnIndex(Contacts.PHOTO_ID));
						}
					}
					mc.addRow(items);
					cursor.moveToNext();
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			// Closing the source is safe because the MatrixCursor already holds copies of the
			// values.
			if (cursor != null) {
				cursor.close();
			}
		}
		return mc;
	}

	private MatrixCursor queryRawContacts(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor mc = new MatrixCursor(projection);
		Cursor cursor = null;
		try {
			cursor = getContext().getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
			if (cursor != null) {
				cursor.moveToFirst();
				int count = cursor.getCount();
				while (count > 0 && !cursor.isAfterLast()) {
					Object[] items = new Object[projection.length];
					for (int i = 0; i < items.length; i++) {
						String s = projection[i];
						if (s.equals(RawContacts.CONTACT_ID)) {
							// contact_id is copied as a String here, while version and deleted are
							// copied as int.
							items[i] = cursor.getString(cursor.getColumnIndex(RawContacts.CONTACT_ID));
						} else if (s.equals(RawContacts.VERSION)) {
							items[i] = cursor.getInt(cursor.getColumnIndex(RawContacts.VERSION));
						} else if (s.equals(RawContacts.DELETED)) {
							items[i] = cursor.getInt(cursor.getColumnIndex(RawContacts.DELETED));
						}
					}
					mc.addRow(items);
					cursor.moveToNext();
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return mc;
	}

	private MatrixCursor queryPhones(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor mc = new MatrixCursor(projection);
		Cursor cursor = null;
		try {
			cursor = getContext().getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
			if (cursor != null) {
				cursor.moveToFirst();
				int count = cursor.getCount();
				while (count > 0 && !cursor.isAfterLast()) {
					Object[] items = new Object[projection.length];
					for (int i = 0; i < items.length; i++) {
						String s = projection[i];
						if (s.equals(Phone.CONTACT_ID)) {
							// contact_id and number are copied as Strings; type is copied as an
							// int.
							items[i] = cursor.getString(cursor.getColumnIndex(Phone.CONTACT_ID));
						} else if (s.equals(Phone.NUMBER)) {
							items[i] = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
						} else if (s.equals(Phone.TYPE)) {
							items[i] = cursor.getInt(cursor.getColumnIndex(Phone.TYPE));
						}
					}
					mc.addRow(items);
					cursor.moveToNext();
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return mc;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Nothing is written; callers always get null.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes nothing and always reports zero rows.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Updates nothing and always reports zero rows.
		return 0;
	}

}
