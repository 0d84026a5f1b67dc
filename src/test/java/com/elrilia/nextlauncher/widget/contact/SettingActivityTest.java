/*
 * Runs Robolectric tests of SettingActivity for one widget id. They cover backup and restore of
 * that widget's rows on the SD card, clearing the widget, the messages shown when there is nothing
 * to do, and settings that are stored and broadcast on pause. Preferences are clicked through the
 * activity's list by key. Widget rows are written and read straight through SettingContract's
 * provider. Broadcasts are collected by action suffix from the application shadow.
 */
package com.elrilia.nextlauncher.widget.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.contacts.StandInContactsProvider;
import com.elrilia.nextlauncher.widget.contact.data.SettingContract;

import org.acra.environment.LauncherEnv;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// AsyncTasks run on the calling thread, so each looper idle also finishes the background
		// work.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The setting database and the SD card path are process-wide statics: an earlier test's
		// rows and backups would stay.
		app.getContentResolver().delete(SettingContract.contentUri, null, null);
		deleteTree(new File(LauncherEnv.Path.SDCARD, "NextContactWidget"));
	}

	@Test
	public void backupThenRestoreIntoEmptiedWidgetBringsContactsBack() {
		// Backup writes to external storage, so the storage must be reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StandInContactsProvider contacts = Robolectric.setupContentProvider(
				StandInContactsProvider.class, "com.android.contacts");
		long ann = contacts.addContact("Ann", null, "5550001");
		long bob = contacts.addContact("Bob", null, "5550002");
		// Widget 8's row shares Bob with widget 7; it checks that a restore of widget 7 leaves
		// widget 8 alone.
		addRow(7, ann, 0);
		addRow(7, bob, 4);
		addRow(8, bob, 1);
		// Snapshots taken before the backup; the restore must bring widget 7 back to exactly this.
		String widget7 = rows(7);
		String widget8 = rows(8);
		SettingActivity activity = start(7).get();

		AlertDialog backup = tapSlot(activity, "backup_setting", R.id.backupArea1);
		assertEquals(app.getString(R.string.backup_success_tip), ShadowToast.getTextOfLatestToast());
		// Each name field is the group index plus one: group 0 shows at contactName1, group 4 at
		// contactName5.
		assertEquals("Ann", name(backup, R.id.backupArea1, R.id.contactName1));
		assertEquals("Bob", name(backup, R.id.backupArea1, R.id.contactName5));
		backup.dismiss();
		idle();

		// Clearing asks for confirmation. The positive button empties widget 7's rows and
		// broadcasts CLEAR_CONTACTS with its id.
		click(activity, "clear_current_widget_setting");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(app.getString(R.string.clear_contact_success_tip), ShadowToast.getTextOfLatestToast());
		assertEquals(7, broadcasts("CLEAR_CONTACTS").get(0).getIntExtra("from_widget_id", 0));
		assertEquals("", rows(7));

		// The restore slot shows what it holds before the restore is confirmed.
		AlertDialog restore = tapSlot(activity, "restore_setting", R.id.backupArea1);
		assertEquals("Bob", name(restore, R.id.backupArea1, R.id.contactName5));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(app.getString(R.string.restore_success_tip), ShadowToast.getTextOfLatestToast());
		assertEquals(7, broadcasts("RESTORE_DATA").get(0).getIntExtra("from_widget_id", 0));
		assertEquals(widget7, rows(7));
		assertEquals(widget8, rows(8));
	}

	@Test
	public void backupFinishingAfterItsDialogClosedOnlySaysSo() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		addRow(7, 1, 0);
		SettingActivity activity = start(7).get();
		click(activity, "backup_setting");
		AlertDialog backup = ShadowAlertDialog.getLatestAlertDialog();
		// The paused executor holds the backup task until runAll, so the dialog is closed before
		// the write finishes.
		PausedExecutorService writer = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(writer);
		backup.findViewById(R.id.backupArea3).performClick();
		backup.dismiss();
		idle();
		writer.runAll();
		idle();
		// The success message still appears even though its dialog is gone.
		assertEquals(app.getString(R.string.backup_success_tip), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void missingCardEmptySlotAndEmptyWidgetOnlySaySo() {
		// Storage is not set to mounted here, so the backup cannot write.
		SettingActivity activity = start(7).get();

		AlertDialog backup = tapSlot(activity, "backup_setting", R.id.backupArea2);
		assertEquals(app.getString(R.string.sdcard_not_install), ShadowToast.getTextOfLatestToast());
		// The same dialog is still the latest one: a failed action only shows a message and opens
		// nothing new.
		assertSame(backup, ShadowAlertDialog.getLatestAlertDialog());
		backup.dismiss();
		idle();

		AlertDialog restore = tapSlot(activity, "restore_setting", R.id.backupArea2);
		assertEquals(app.getString(R.string.no_backup_data_tip), ShadowToast.getTextOfLatestToast());
		assertSame(restore, ShadowAlertDialog.getLatestAlertDialog());
		// A slot with no backup shows its empty layout.
		assertEquals(View.VISIBLE, restore.findViewById(R.id.backupArea2)
				.findViewById(R.id.noBackupLayout).getVisibility());

		// A widget without rows gets a message, not a confirmation dialog, and nothing is
		// broadcast.
		click(activity, "clear_current_widget_setting");
		assertEquals(app.getString(R.string.widget_no_contact_tip), ShadowToast.getTextOfLatestToast());
		assertSame(restore, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(broadcasts("RESTORE_DATA").isEmpty());
		assertTrue(broadcasts("CLEAR_CONTACTS").isEmpty());
	}

	@Test
	public void settingChangesAreStoredAndBroadcastOnPause() {
		ActivityController<SettingActivity> controller = start(7);
		SettingActivity activity = controller.get();
		click(activity, "show_light_checkbox");
		click(activity, "show_name_checkbox");
		click(activity, "single_click_gesture");
		// Item 2 of the single-click list stores the value "3", as checked below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		idle();
		controller.pause();

		List<Integer> types = new ArrayList<>();
		for (Intent intent : broadcasts("SETTING_CHANGE")) {
			types.add(intent.getIntExtra("setting_type", 0));
		}
		// One broadcast per changed setting, in the order of the clicks.
		assertEquals(List.of(1, 2, 3), types);

		SettingActivity again = start(7).get();
		assertFalse(((CheckBoxPreference) again.findPreference("show_light_checkbox")).isChecked());
		assertFalse(((CheckBoxPreference) again.findPreference("show_name_checkbox")).isChecked());
		assertEquals("3", ((ListPreference) again.findPreference("single_click_gesture")).getValue());
		// The double-click setting was not touched and keeps its value of "7".
		assertEquals("7", ((ListPreference) again.findPreference("double_click_gesture")).getValue());
	}

	private ActivityController<SettingActivity> start(int widgetId) {
		Intent intent = new Intent(app, SettingActivity.class).putExtra("from_widget_id", widgetId);
		return Robolectric.buildActivity(SettingActivity.class, intent).setup();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks the preference row with this key the way a user would, then idles; fails the test if
	 * no row has the key.
	 */
	private static void click(SettingActivity activity, String key) {
		ListView list = activity.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				list.performItemClick(null, i, list.getItemIdAtPosition(i));
				idle();
				return;
			}
		}
		fail("no preference " + key);
	}

	/** Opens the backup or restore dialog, lets its slots load and taps one slot. */
	private static AlertDialog tapSlot(SettingActivity activity, String key, int areaId) {
		click(activity, key);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(areaId).performClick();
		idle();
		return dialog;
	}

	private static String name(AlertDialog dialog, int areaId, int nameId) {
		return ((TextView) dialog.findViewById(areaId).findViewById(nameId)).getText().toString();
	}

	/**
	 * Keeps the application's broadcasts whose action is the widget prefix plus this suffix, in
	 * the order sent.
	 */
	private List<Intent> broadcasts(String action) {
		List<Intent> found = new ArrayList<>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (("com.elrilia.nextlauncher.widget.contact.ACTION_" + action).equals(intent.getAction())) {
				found.add(intent);
			}
		}
		return found;
	}

	/**
	 * All other columns are derived from group: group 4 gives photoPath "photo05",
	 * activationNumber "5550004" and hdPhotoPath "/hd/4.jpg", with photo source 2.
	 */
	private void addRow(int widgetId, long contactId, int group) {
		ContentValues values = new ContentValues();
		values.put("widgetId", widgetId);
		values.put("contactId", contactId);
		values.put("modelGroupIndex", group);
		values.put("photoSource", 2);
		values.put("photoPath", "photo0" + (group + 1));
		values.put("activationNumber", "555000" + group);
		values.put("hdPhotoPath", "/hd/" + group + ".jpg");
		app.getContentResolver().insert(SettingContract.contentUri, values);
	}

	/** The widget's rows, one "contactId group source photo number hd;" each, by group. */
	private String rows(int widgetId) {
		StringBuilder rows = new StringBuilder();
		try (Cursor c = app.getContentResolver().query(SettingContract.contentUri, SettingContract.columns,
				"widgetId=?", new String[] { String.valueOf(widgetId) }, "modelGroupIndex")) {
			while (c.moveToNext()) {
				for (int i = 0; i < SettingContract.columns.length; i++) {
					rows.append(c.getString(i)).append(i < SettingContract.columns.length - 1 ? " " : ";");
				}
			}
		}
		return rows.toString();
	}

	/**
	 * Children are deleted first because File.delete fails on a directory that is not empty.
	 * listFiles is null for a plain file or a missing path, and delete results are ignored.
	 */
	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}
}
