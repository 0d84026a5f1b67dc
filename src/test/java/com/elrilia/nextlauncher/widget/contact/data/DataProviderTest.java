/*
 * Tests the widget's own content provider through a ContentResolver at SettingContract.contentUri.
 * It checks that an id in the Uri is ANDed with any selection for query, update and delete, and
 * that getType tells a table Uri from a row Uri. insert returns each new row's Uri and count runs
 * a query and returns how many rows match, so the test can address rows both ways.
 */
package com.elrilia.nextlauncher.widget.contact.data;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {
	ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	Uri insert(int widgetId, int contactId) {
		ContentValues values = new ContentValues();
		values.put("widgetId", widgetId);
		values.put("contactId", contactId);
		return resolver.insert(SettingContract.contentUri, values);
	}

	int count(Uri uri, String selection, String... args) {
		// Empty varargs are passed as null selection args rather than an empty array.
		Cursor c = resolver.query(uri, new String[] { "contactId" }, selection, args.length == 0 ? null : args, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	@Test
	public void idInTheUriIsJoinedWithTheSelection() {
		// the setting database is one per process and outlives each test
		resolver.delete(SettingContract.contentUri, null, null);
		Uri first = insert(51, 10);
		Uri second = insert(51, 11);
		insert(52, 12);
		assertEquals(3, count(SettingContract.contentUri, null));
		assertEquals(2, count(SettingContract.contentUri, "widgetId=?", "51"));
		assertEquals(1, count(second, null));
		assertEquals(1, count(second, "widgetId=?", "51"));
		// Row second belongs to widget 51, so ANDing it with widgetId=52 matches nothing.
		assertEquals(0, count(second, "widgetId=?", "52"));
		assertEquals("vnd.android.cursor.dir/contact", resolver.getType(SettingContract.contentUri));
		assertEquals("vnd.android.cursor.item/contact", resolver.getType(second));

		ContentValues values = new ContentValues();
		values.put("photoSource", 3);
		// The same AND applies to update, so a selection that does not fit row first changes 0
		// rows.
		assertEquals(0, resolver.update(first, values, "widgetId=?", new String[] { "52" }));
		assertEquals(1, resolver.update(first, values, null, null));
		assertEquals(1, resolver.delete(second, null, null));
		// Only row first now matches: second was deleted, and widget 52's row never got
		// photoSource 3.
		assertEquals(1, count(SettingContract.contentUri, "widgetId=? AND photoSource=?", "51", "3"));
	}
}
