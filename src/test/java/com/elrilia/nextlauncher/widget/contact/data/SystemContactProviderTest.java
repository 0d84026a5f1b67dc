package com.elrilia.nextlauncher.widget.contact.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;

import com.android.providers.contacts.StandInContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SystemContactProviderTest {
	ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	List rows(Uri uri, String[] projection, String selection, String... args) {
		List rows = new ArrayList();
		Cursor c = resolver.query(uri, projection, selection, args, null);
		while (c.moveToNext()) {
			List row = new ArrayList();
			for (int i = 0; i < projection.length; i++)
				row.add(c.getType(i) == Cursor.FIELD_TYPE_INTEGER ? (Object) c.getInt(i) : c.getString(i));
			rows.add(row);
		}
		c.close();
		return rows;
	}

	@Test
	public void copiesTheSystemContacts() {
		StandInContactsProvider system = Robolectric.setupContentProvider(StandInContactsProvider.class,
				"com.android.contacts");
		int ann = (int) system.addContact("Ann", new byte[] { 1 }, "111", "222");
		int bob = (int) system.addContact("Bob", null);
		system.updateContact(ann, "Ann Lee", "111", "222");
		String[] columns = { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER, Contacts.PHOTO_ID };
		List contacts = rows(SystemContactProvider.contactsUri, columns, null);
		// Bob has no numbers and no photo, so both flags come back as 0.
		assertEquals(Arrays.asList(bob, "Bob", 0, 0), contacts.get(1));
		List one = (List) rows(ContentUris.withAppendedId(SystemContactProvider.contactsUri, ann), columns, null).get(0);
		assertEquals(Arrays.asList(ann, "Ann Lee", 1), one.subList(0, 3));
		assertTrue((Integer) one.get(3) > 0);
		// The list Uri and the single-contact Uri give the same row for Ann.
		assertEquals(contacts.get(0), one);

		List phones = rows(SystemContactProvider.phonesUri, new String[] { Phone.CONTACT_ID, Phone.NUMBER, Phone.TYPE },
				Phone.CONTACT_ID + "=?", String.valueOf(ann));
		// The phone rows' contact id reads back as text rather than an integer, so it is compared
		// as "" + ann.
		assertEquals(Arrays.asList(Arrays.asList("" + ann, "111", Phone.TYPE_MOBILE),
				Arrays.asList("" + ann, "222", Phone.TYPE_MOBILE)), phones);
		assertEquals(Arrays.asList(Arrays.asList("" + ann, 2)), rows(SystemContactProvider.rawContactsUri,
				new String[] { RawContacts.CONTACT_ID, RawContacts.VERSION }, RawContacts.CONTACT_ID + "=?", "" + ann));
	}
}
