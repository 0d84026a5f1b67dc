/*
 * Manages one widget's saved contact slots through a ContentResolver on
 * SettingContract.contentUri. It binds widgetId into every selection, so one widget's rows never
 * affect another's. A slot is identified by contactId, widgetId and modelGroupIndex;
 * modelGroupIndex is filled from the bean's raw id. Separate lookups against the system Contacts
 * provider fill in display names and check that a contact still exists.
 */
package com.elrilia.nextlauncher.widget.contact.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;

import com.elrilia.nextlauncher.widget.contact.bean.ContactBean;

public class WidgetContactStore {

	/**
	 * Includes _id but not widgetId, since every query already filters on the widget.
	 */
	private static final String[] contactColumns = new String[] {
			"_id",
			"contactId",
			"modelGroupIndex",
			"photoSource",
			"photoPath",
			"activationNumber",
			"hdPhotoPath" };

	/**
	 * Order matters: fillDisplayName reads index 0 as the display name.
	 */
	private static final String[] contactDisplayColumns = new String[] {
			Contacts.DISPLAY_NAME,
			Contacts.HAS_PHONE_NUMBER,
			Contacts.PHOTO_ID };

	private Context context;
	private int widgetId;

	public WidgetContactStore(Context context, int widgetId) {
		this.context = context;
		this.widgetId = widgetId;
	}

	/**
	 * Rows come back ordered by modelGroupIndex ascending. On any exception the result is null,
	 * and callers must close a non-null cursor.
	 */
	public Cursor queryByWidget() {
		Cursor cursor = null;
		ContentResolver resolver = context.getContentResolver();
		try {
			cursor = resolver.query(SettingContract.contentUri, contactColumns, "widgetId=?",
					new String[] { String.valueOf(widgetId) }, "modelGroupIndex asc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * A null cursor counts as empty, so a failed query reports no contacts.
	 */
	public boolean isEmpty() {
		boolean isEmpty = true;
		Cursor cursor = queryByWidget();
		try {
			if (cursor != null) {
				isEmpty = cursor.getCount() <= 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isEmpty;
	}

	public void fillDisplayName(ContactBean contact) {
		int contactId = contact.getContactId();
		ContentResolver resolver = context.getContentResolver();
		// This query is outside the try block, so exceptions from the resolver reach the caller.
		Cursor cursor = resolver.query(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId),
				contactDisplayColumns, null, null, null);
		try {
			// When no contact matches, the bean's display name is left unchanged.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				String name = cursor.getString(0);
				if (name != null) {
					contact.setDisplayName(name.trim());
				} else {
					contact.setDisplayName(null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public boolean insertContact(ContactBean contact) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("widgetId", widgetId);
		values.put("contactId", contact.getContactId());
		// The bean's raw id is stored as the group index. deleteContact and the update methods
		// match on it the same way.
		values.put("modelGroupIndex", contact.getRawId());
		String photoPath = null;
		// The photoPath column holds the built-in photo name, stored only for photo source 2.
		switch (contact.getPhotoSource()) {
			case 2: {
				photoPath = contact.getPhotoResName();
				break;
			}
		}
		values.put("photoSource", contact.getPhotoSource());
		// For sources other than 2 this stores null. activationNumber is not set and starts null.
		values.put("photoPath", photoPath);
		// hdPhotoPath receives the bean's photo path, while photoPath holds the resource name.
		values.put("hdPhotoPath", contact.getPhotoPath());

		Uri uri = resolver.insert(SettingContract.contentUri, values);
		// Success means the provider returned a row URI. DataProvider returns null when the insert
		// failed.
		return uri != null;
	}

	public boolean deleteAll() {
		boolean success = true;
		ContentResolver resolver = context.getContentResolver();
		try {
			// The deleted count is ignored, so deleting zero rows still returns true. False comes
			// only from an exception.
			resolver.delete(SettingContract.contentUri, "widgetId=?", new String[] { String.valueOf(widgetId) });
		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		}
		return success;
	}

	public boolean deleteByModelGroup(int modelGroupIndex) {
		boolean success = true;
		try {
			// Removes every contact in that group for this widget. As with deleteAll, a count of
			// zero still returns true.
			context.getContentResolver().delete(SettingContract.contentUri,
					"modelGroupIndex=? and widgetId=?",
					new String[] { String.valueOf(modelGroupIndex), String.valueOf(widgetId) });
		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		}
		return success;
	}

	public boolean deleteContact(ContactBean contact) {
		return deleteByContactAndGroup(contact.getContactId(), contact.getRawId());
	}

	/**
	 * Matches a single slot: this contact in this group of this widget.
	 */
	public boolean deleteByContactAndGroup(int contactId, int group) {
		boolean success = true;
		try {
			context.getContentResolver().delete(SettingContract.contentUri,
					"contactId=? and widgetId=? and modelGroupIndex=?",
					new String[] { String.valueOf(contactId), String.valueOf(widgetId), String.valueOf(group) });
		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		}
		return success;
	}

	public boolean updatePhoto(ContactBean contact) {
		ContentValues values = new ContentValues();
		String photoPath = null;
		// Same rule as insertContact: a non-2 source clears photoPath to null.
		switch (contact.getPhotoSource()) {
			case 2: {
				photoPath = contact.getPhotoResName();
				break;
			}
		}
		values.put("photoSource", contact.getPhotoSource());
		values.put("photoPath", photoPath);
		values.put("hdPhotoPath", contact.getPhotoPath());

		// No try here, so resolver exceptions propagate. False means no slot matched.
		int rows = context.getContentResolver().update(SettingContract.contentUri, values,
				"contactId=? and widgetId=? and modelGroupIndex=?",
				new String[] { String.valueOf(contact.getContactId()), String.valueOf(widgetId), String.valueOf(contact.getRawId()) });
		return rows > 0;
	}

	public boolean updateActivationNumber(ContactBean contact, String number) {
		ContentValues values = new ContentValues();
		// Only this column changes; the photo fields stay as they are.
		values.put("activationNumber", number);

		int rows = context.getContentResolver().update(SettingContract.contentUri, values,
				"contactId=? and widgetId=? and modelGroupIndex=?",
				new String[] { String.valueOf(contact.getContactId()), String.valueOf(widgetId), String.valueOf(contact.getRawId()) });
		return rows > 0;
	}

	public boolean updateContactId(ContactBean contact, int newId) {
		ContentValues values = new ContentValues();
		values.put("contactId", newId);

		// The group is not in the selection, so every slot of this widget holding the old id
		// moves. Example: contact 7 in groups 0 and 2 gives both rows newId.
		int rows = context.getContentResolver().update(SettingContract.contentUri, values,
				"contactId=? and widgetId=?",
				new String[] { String.valueOf(contact.getContactId()), String.valueOf(widgetId) });
		return rows > 0;
	}

    public boolean existsContact(int contactId) {
        boolean exists = false;
        ContentResolver resolver = context.getContentResolver();
        // Checks the system Contacts provider, not the settings table. A query exception here is
        // not caught.
        Cursor cursor = resolver.query(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId),
                new String[] { Contacts._ID }, null, null, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                exists = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exists;
    }
}
