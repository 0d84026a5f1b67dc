/*
 * loadBackupInfo runs a BackupInfoTask that calls readSummary, and startBackup and startRestore
 * start tasks that are given this backup. Each slot has its own folder, and every file written
 * there is kept, but only the newest one is read. The store bound to the widget id supplies the
 * rows to write, the display names for summaries, and the delete before a restore.
 */
package com.elrilia.nextlauncher.widget.contact.business;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.elrilia.nextlauncher.widget.contact.R;
import com.elrilia.nextlauncher.widget.contact.bean.ContactBean;
import com.elrilia.nextlauncher.widget.contact.bean.ContactSummary;
import com.elrilia.nextlauncher.widget.contact.data.SettingContract;
import com.elrilia.nextlauncher.widget.contact.data.WidgetContactStore;
import com.elrilia.nextlauncher.widget.contact.util.FileUtils;
import com.elrilia.nextlauncher.widget.contact.util.JsonCursorHelper;

import org.acra.environment.LauncherEnv;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One backup slot (0-2) of one widget. The slot's backup is the newest file of its folder, a JSON
 * array of the widget's rows in the setting provider. Work runs off the UI thread and is answered
 * on it through the callback.
 */
public class ContactBackup {

	private static final String BACKUP_DIR = "/NextContactWidget/backup/";

	final Context context;
	final int widgetId;
	final int slot;
	final BackupCallback callback;
	final WidgetContactStore store;

	public ContactBackup(Context context, int widgetId, int slot, BackupCallback callback) {
		this.context = context;
		this.widgetId = widgetId;
		this.slot = slot;
		this.callback = callback;
		this.store = new WidgetContactStore(context, widgetId);
	}

	public static boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	String getSlotDir() {
		// For slot 1, this is LauncherEnv.Path.SDCARD followed by "/NextContactWidget/backup/1".
		return LauncherEnv.Path.SDCARD + BACKUP_DIR + slot;
	}

	public boolean canBackup() {
		String dir = getSlotDir();
		// Creates the folder if it is missing, then checks that it is writable; a failed creation
		// returns false without the check.
		return FileUtils.ensureDirectory(dir) && new File(dir).canWrite();
	}

	public void loadBackupInfo() {
		new BackupInfoTask(this).execute();
	}

	public void startBackup() {
		new WriteBackupTask(this).execute();
	}

	public void startRestore() {
		new RestoreTask(this).execute();
	}

	/**
	 * Reads the slot's summary: with the backup's date and contacts when the slot holds
	 * a backup.
	 */
	ContactSummary readSummary() {
		ContactSummary summary = new ContactSummary();
		// Slot 0 is titled with the backup string followed by " 1".
		summary.title = context.getString(R.string.backup) + " " + (slot + 1);
		File file = FileUtils.findLatestFile(getSlotDir());
		if (file != null) {
			summary.hasBackup = true;
			// The date comes from the file's last-modified time, not from its content.
			summary.date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(file.lastModified()));
			List contacts = new ArrayList();
			try {
				JSONArray rows = new JSONArray(FileUtils.readFile(file.getPath(), "UTF-8"));
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.getJSONObject(i);
					ContactBean bean = new ContactBean();
					// Backup keys differ from bean names: modelGroupIndex is the rawId, photoPath
					// is the photo resource name, and hdPhotoPath is the photo path.
					bean.setContactId(row.optInt("contactId"));
					bean.setRawId(row.optInt("modelGroupIndex"));
					bean.setPhotoSource(row.optInt("photoSource"));
					bean.setPhotoResName(row.optString("photoPath", null));
					bean.setPhotoPath(row.optString("hdPhotoPath", null));
					store.fillDisplayName(bean);
					contacts.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			summary.contacts = contacts;
		}
		return summary;
	}

	/**
	 * Writes the widget's rows into a new file of the slot's folder, named by the time.
	 */
	boolean writeBackup() {
		Cursor cursor = store.queryByWidget();
		JSONArray rows = JsonCursorHelper.cursorToJson(cursor, SettingContract.columns,
				SettingContract.columnTypes);
		// Nothing is written when the rows can't be built or the folder can't be made.
		if (rows == null || !FileUtils.ensureDirectory(getSlotDir())) {
			return false;
		}
		// The name is a millisecond time stamp, so the newest backup has the latest name.
		String name = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
		return FileUtils.appendFile(getSlotDir() + "/" + name + ".json", rows.toString(), "UTF-8");
	}

	/**
	 * Replaces the widget's rows with the slot's backup. False when the slot has none or it can't
	 * be read.
	 */
	boolean restore() {
		File file = FileUtils.findLatestFile(getSlotDir());
		if (file == null) {
			return false;
		}
		try {
			JSONArray rows = new JSONArray(FileUtils.readFile(file.getPath(), "UTF-8"));
			// The file is parsed before anything is deleted, so an unreadable backup leaves the
			// stored rows as they were; a failed delete stops before the insert.
			if (!store.deleteAll()) {
				return false;
			}
			// Rows are inserted with the "widgetId" column set to this widget's id.
			JsonCursorHelper.insertJsonArray(context.getContentResolver(), SettingContract.contentUri,
					rows, SettingContract.columns, SettingContract.columnTypes, "widgetId", widgetId);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
