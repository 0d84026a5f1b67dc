/*
 * Tests ContactDataHandler for widget 41 by sending it the same broadcasts the screens send, then
 * checking three things: its in-memory slots, the callback it reports to, and the rows it stores
 * through WidgetContactStore. send builds a pick broadcast and idles the main looper so receivers
 * and content observers run; rows reads the stored rows back in a fixed column order. setUp wipes
 * widget 41's rows first, because the store outlives each test. The tests cover picking, system
 * edits, contacts deleted and re-added, storage clears and restores, and broadcasts that reach
 * every widget.
 */
package com.elrilia.nextlauncher.widget.contact.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.Contacts;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.contacts.StandInContactsProvider;
import com.elrilia.nextlauncher.widget.contact.ContactInfoActivity;
import com.elrilia.nextlauncher.widget.contact.R;
import com.elrilia.nextlauncher.widget.contact.bean.ContactBean;
import com.elrilia.nextlauncher.widget.contact.data.WidgetContactStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactDataHandlerTest {
	static final String ACTION = "com.elrilia.nextlauncher.widget.contact.";

	/**
	 * Records every callback so the tests can check both order and count.
	 */
	static class Callback implements ContactCallback {
		final List changed = new ArrayList();
		final List removed = new ArrayList();
		int setting;
		/**
		 * It starts at -1 so an unread count of 0 can be told apart from no callback at all.
		 */
		int unread = -1;
		boolean missed;

		public void onContactChanged(ContactBean bean, boolean loadPhoto) {
			changed.add(bean);
		}

		public void onContactRemoved(ContactBean bean) {
			removed.add(bean);
		}

		public void onSettingChanged(int settingType) {
			setting = settingType;
		}

		public void onMissedCallChanged() {
			missed = true;
		}

		public void onUnreadMessageChanged(int count) {
			unread = count;
		}
	}

	Application app;
	StandInContactsProvider system;
	Callback callback = new Callback();
	ContactDataHandler handler;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		system = Robolectric.setupContentProvider(StandInContactsProvider.class, "com.android.contacts");
		// the setting database is one per process and outlives each test
		new WidgetContactStore(app, 41).deleteAll();
		handler = new ContactDataHandler(app, 41, callback);
	}

	/**
	 * The pick carries the widget, the slot, a contact Uri and a bean holding only the id, so the
	 * handler has to fill in the rest from the system provider.
	 */
	void send(String action, int widgetId, int slot, long contactId) {
		Intent intent = new Intent(ACTION + action).putExtra("from_widget_id", widgetId)
				.putExtra("from_group_index", slot)
				.putExtra("pick_contact_uri", ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId));
		ContactBean bean = new ContactBean();
		bean.setContactId((int) contactId);
		app.sendBroadcast(intent.putExtra("pick_contact_bean", bean));
		idle();
	}

	void idle() {
		// 400 ms of looper time lets the broadcast and any follow-up observer work finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	// contactId, modelGroupIndex, photoSource, photoPath, activationNumber, hdPhotoPath of each row
	List rows() {
		List rows = new ArrayList();
		Cursor c = new WidgetContactStore(app, 41).queryByWidget();
		while (c.moveToNext())
			rows.add(Arrays.asList(c.getInt(1), c.getInt(2), c.getInt(3), c.getString(4), c.getString(5), c.getString(6)));
		c.close();
		return rows;
	}

	@Test
	public void pickedContactTakesTheSlot() {
		// Ann has no system photo and two numbers; Bob has photo bytes and one number.
		long ann = system.addContact("Ann", null, "111", "222");
		long bob = system.addContact("Bob", new byte[] { 1 }, "333");
		send("ACTION_PICK_CONTACT_RESULT", 41, 1, ann);
		ContactBean held = handler.getContactBySlot(1);
		assertEquals("Ann", held.getDisplayName());
		assertEquals(Arrays.asList(held), callback.changed);
		List row = (List) rows().get(0);
		// With no system photo Ann gets photo source 2 and a built-in picture; her first number,
		// "111", is stored as the activation number.
		assertEquals(Arrays.asList((int) ann, 1, 2, held.getPhotoResName(), "111", null), row);
		assertTrue(Arrays.asList(PhotoPicker.photoNames).contains(held.getPhotoResName()));

		// another widget's pick is not ours; a second pick replaces the slot's contact
		send("ACTION_PICK_CONTACT_RESULT_BEAN", 42, 2, ann);
		send("ACTION_PICK_CONTACT_RESULT_BEAN", 41, 1, bob);
		// Widget 42's pick leaves widget 41 untouched; Bob replaces Ann in slot 1 instead of
		// adding a row, and his own photo gives source 1 with no picture name.
		assertEquals(Arrays.asList(Arrays.asList((int) bob, 1, 1, null, "333", null)), rows());
		assertEquals(1, handler.getContacts().size());
		assertEquals("Bob", ((ContactBean) callback.changed.get(1)).getDisplayName());
	}

	@Test
	public void systemChangeReachesContactInfoActivity() {
		long ann = system.addContact("Ann", null, "111", "555");
		send("ACTION_PICK_CONTACT_RESULT", 41, 0, ann);
		// AsyncTasks started by the activity go to a paused executor that is never run here.
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		ContactInfoActivity activity = Robolectric.buildActivity(ContactInfoActivity.class,
				new Intent().putExtra("from_widget_id", 41).putExtra("pick_contact_bean", handler.getContactBySlot(0)))
				.setup().get();
		// The edit renames Ann and moves "111" to second place; the handler keeps "111" as primary
		// because it is still one of her numbers.
		system.updateContact(ann, "Ann Lee", "444", "111");
		idle();
		// The looper is idled twice, giving two passes for the change to reach both the handler
		// and the open activity.
		idle();
		// the activation number tip is shown once
		assertTrue(new SettingPrefs(app, "common_setting").getBoolean("setting_enter_contact_info_multi_number", false));
		assertEquals("Ann Lee", ((TextView) activity.findViewById(R.id.contactNameTextView)).getText().toString());
		assertEquals(2, ((ListView) activity.findViewById(R.id.numberListView)).getAdapter().getCount());
		assertEquals("111", handler.getContactBySlot(0).getPrimaryPhone());
		// The callbacks are the pick and then the system edit.
		assertEquals(2, callback.changed.size());
	}

	@Test
	public void vanishedContactIsRelinkedByNameAndNumberOrDropped() {
		long ann = system.addContact("Ann", null, "111");
		long bob = system.addContact("Bob", null, "222");
		send("ACTION_PICK_CONTACT_RESULT", 41, 0, ann);
		send("ACTION_PICK_CONTACT_RESULT", 41, 1, bob);
		// Both contacts disappear; Ann comes back with the same name and number and is relinked,
		// while Bob returns with a different number and is dropped.
		system.deleteContact(ann);
		system.deleteContact(bob);
		long ann2 = system.addContact("Ann", null, "111");
		system.addContact("Bob", null, "999");
		idle();
		assertEquals(ann2, handler.getContactBySlot(0).getContactId());
		assertNull(handler.getContactBySlot(1));
		// Index 2 follows the two picks and is the relink of Ann to her new id.
		assertEquals(Arrays.asList(handler.getContactBySlot(0)), callback.changed.subList(2, 3));
		assertEquals(1, callback.removed.size());
		assertEquals((int) ann2, ((List) rows().get(0)).get(0));
		assertEquals(1, rows().size());
	}

	@Test
	public void photoIsStoredAndReadBackBySync() {
		// Running AsyncTasks on the calling thread makes the photo work finish within send.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		long ann = system.addContact("Ann", null, "111");
		long bob = system.addContact("Bob", null, "222");
		send("ACTION_PICK_CONTACT_RESULT", 41, 0, ann);
		send("ACTION_PICK_CONTACT_RESULT", 41, 2, bob);
		ContactBean held = handler.getContactBySlot(2);
		String builtIn = held.getPhotoResName();
		// The two slots got different built-in pictures.
		assertTrue(!builtIn.equals(handler.getContactBySlot(0).getPhotoResName()));
		// the system's contacts storage cleared: the contacts are read again from the stored rows
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_DATA_CLEARED, Uri.parse("package:com.android.providers.contacts")));
		idle();
		ContactBean read = handler.getContactBySlot(2);
		assertTrue(read != held);
		assertEquals(Arrays.asList(2, builtIn, "Bob", "222"), Arrays.asList(read.getPhotoSource(),
				read.getPhotoResName(), read.getDisplayName(), read.getPrimaryPhone()));

		ContactBean changed = new ContactBean();
		// The bean names its contact only by raw id 2, and the assertions show the change landing
		// on slot 2.
		changed.setRawId(2);
		changed.setPhotoSource(3);
		changed.setPhotoPath("/sdcard/bob.jpg");
		app.sendBroadcast(new Intent(ACTION + "ACTION_CHANGE_PHOTO_RESULT").putExtra("from_widget_id", 41)
				.putExtra("change_contact_photo_bean", changed));
		// The restore reloads from storage, so slot 2 holds a new bean carrying the HD photo
		// written by the change.
		app.sendBroadcast(new Intent(ACTION + "ACTION_RESTORE_DATA").putExtra("from_widget_id", 41));
		idle();
		held = handler.getContactBySlot(2);
		assertTrue(held != read);
		assertEquals(Arrays.asList(3, "/sdcard/bob.jpg"), Arrays.asList(held.getPhotoSource(), held.getPhotoPath()));
	}

	@Test
	public void settingsAndCountsReachEveryWidget() {
		// None of these three broadcasts carries a widget id, yet each reaches widget 41's
		// callback.
		app.sendBroadcast(new Intent(ACTION + "ACTION_SETTING_CHANGE").putExtra("setting_type", 2));
		app.sendBroadcast(new Intent(ACTION + "ACTION_UNREAD_MESSAGE_CHANGE").putExtra("count", 3));
		app.sendBroadcast(new Intent(ACTION + "ACTION_MISSED_CALL_CHANGE"));
		idle();
		assertEquals(2, callback.setting);
		assertEquals(3, callback.unread);
		assertTrue(callback.missed);
	}
}
