/*
 * Settings screen for one contact widget. Four preferences (light, name, single-click and
 * double-click action) are saved to SettingPrefs as soon as they change, and onPause broadcasts
 * one ACTION_SETTING_CHANGE intent for each value that differs from what onStart read. Backup and
 * restore open a dialog with three slots, whose info ContactBackup loads slot by slot; each result
 * arrives in onInfoLoaded, which starts the next load. backupList and backupAreas are shared by
 * these callbacks and onDismiss, which empties the list and drops the areas so late results are
 * ignored. Clearing the widget asks for confirmation first.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Process;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrilia.nextlauncher.widget.contact.bean.ContactBean;
import com.elrilia.nextlauncher.widget.contact.bean.ContactSummary;
import com.elrilia.nextlauncher.widget.contact.business.BackupCallback;
import com.elrilia.nextlauncher.widget.contact.business.ContactBackup;
import com.elrilia.nextlauncher.widget.contact.business.SettingPrefs;
import com.elrilia.nextlauncher.widget.contact.data.WidgetContactStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置界面
 * 
 */
public class SettingActivity extends PreferenceActivity implements
		OnDismissListener, OnPreferenceChangeListener, OnPreferenceClickListener, BackupCallback {

	// 控件
	private Preference backupPreference;
	private Preference restorePreference;
	private Preference clearWidgetPreference;

	private CheckBoxPreference showLightCheckBox; // 是否显示灯光的设置
	private CheckBoxPreference showNameCheckBox; // 是否显示联系人名字的设置
	private ListPreference singleClickPreference; // 单击时的动作设置
	private ListPreference doubleClickPreference; // 双击时的动作设置

	private SettingPrefs settingsStore; // 设置的存储对象

	private boolean showLight; // 当前是否显示灯光
	private boolean defaultShowLight; // 进入界面时是否显示灯光的设置
	private boolean showName; // 当前是否显示联系人名字
	private boolean defaultShowName; // 进入界面时是否显示联系人名字的设置

	private String singleClickValue; // 单击动作的设置
	private String doubleClickValue; // 双击动作的设置
	private String defaultSingleClickValue; // 进入界面时单击动作的设置
	private String defaultDoubleClickValue; // 进入界面时双击动作的设置
	
	/**
	 * Widget this screen configures, from the from_widget_id extra, or -1000000 when the extra is
	 * absent; used for the contact store, the backup tasks and the restore broadcast.
	 */
	int widgetId;

	/**
	 * One holder per backup slot (three), filled when a dialog opens and set to null on dismiss;
	 * onInfoLoaded treats null as no open dialog.
	 */
	private SettingViewHolder[] backupAreas; // 显示备份信息的视图
	/**
	 * The same listener instance is attached to all three slot views of a dialog, one listener for
	 * backup and one for restore.
	 */
	private OnClickListener backupClickListener = new BackupAreaClickListener(this); // 备份桌面通讯录时，备份视图的单击事件监听器
	private OnClickListener restoreClickListener = new BackupAreaTapListener(this); // 恢复的桌面通讯录时，备份视图的单击事件监听器
	/**
	 * Summaries of the slots loaded so far in the open dialog, in slot order, so its size is the
	 * index of the next slot expected; adds, clears and dismiss synchronize on this activity.
	 */
	List<ContactSummary> backupList;
	/**
	 * Three ContactBackup objects, one per slot index 0 to 2, created for the first dialog and
	 * kept for the activity's life.
	 */
	List<ContactBackup> backupTasks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Without an intent there is no widget id to work on, so the screen closes at once.
		if (intent == null) {
			finish();
			return;
		}

		widgetId = intent.getIntExtra("from_widget_id", -1000000);
		// Before Honeycomb a custom layout is set; from Honeycomb on the default
		// PreferenceActivity layout is kept.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB){
			setContentView(R.layout.act_setting);
		}
		// The store must exist before onStart reads it, and initPreferences must fill the
		// preference fields that onStart uses.
		settingsStore = new SettingPrefs(this, "common_setting"); // 设置的存储对象
		// 初始化preference
		initPreferences();

	}

	/**
	 * Reloads the four settings from the store each time the screen starts and records them as the
	 * baseline that onPause compares against; the defaults are true, true, "1" and "7".
	 */
	@Override
	protected void onStart() {
		// 更新是否显示灯光的设置
		showLight = settingsStore.getBoolean("setting_show_light", true);
		defaultShowLight = showLight;
		if (showLight) {
			showLightCheckBox.setChecked(true);
		} else {
			showLightCheckBox.setChecked(false);
		}

		// 更新是否显示名字的设置
		showName = settingsStore.getBoolean("setting_show_contact_name", true);
		defaultShowName = showName;
		if (showName) {
			showNameCheckBox.setChecked(true);
		} else {
			showNameCheckBox.setChecked(false);
		}

		// 更新单击动作
		singleClickValue = settingsStore.getString(
		        "setting_single_click_value",
		        "1");
		defaultSingleClickValue = singleClickValue;
		// The stored value must be one of the list's entry values: findIndexOfValue returns -1
		// otherwise, and that index goes straight into getEntries().
		int entryIndex = singleClickPreference.findIndexOfValue(defaultSingleClickValue);
		CharSequence entrySummary = singleClickPreference.getEntries()[entryIndex];
		// Value and summary are both set, so the list shows the label of the stored action; for
		// value "1" that is the entry at the index of "1" among the entry values.
		singleClickPreference.setValue(defaultSingleClickValue);
		singleClickPreference.setSummary(entrySummary);

		// 双击的动作设置
		doubleClickValue = settingsStore.getString(
		        "setting_double_click_value",
		        "7");
		defaultDoubleClickValue = doubleClickValue;
		entryIndex = doubleClickPreference.findIndexOfValue(defaultDoubleClickValue);
		entrySummary = doubleClickPreference.getEntries()[entryIndex];
		doubleClickPreference.setValue(defaultDoubleClickValue);
		doubleClickPreference.setSummary(entrySummary);
		super.onStart();
	}

	/**
	 * Sends one ACTION_SETTING_CHANGE broadcast per setting that differs from its onStart
	 * baseline, with setting_type 1 for light, 2 for name, 3 for single click and 4 for double
	 * click. Turning the light off and back on before pausing sends nothing, since the final value
	 * equals the baseline.
	 */
	@Override
	protected void onPause() {
		Log.e("DEV", "SettingActivity onStop mIfShowLight=" + showLight + "   mDefaultShowLight=" + defaultShowLight);
		if (showLight != defaultShowLight) {
			Intent intent = new Intent("com.elrilia.nextlauncher.widget.contact.ACTION_SETTING_CHANGE");
			intent.putExtra("setting_type", 1);
			sendBroadcast(intent);
		}

		Log.e("DEV", "SettingActivity onStop mIfShowName=" + showName + "   mDefaultShowName=" + defaultShowName);
		if (showName != defaultShowName) {
			Intent intent = new Intent("com.elrilia.nextlauncher.widget.contact.ACTION_SETTING_CHANGE");
			intent.putExtra("setting_type", 2);
			sendBroadcast(intent);
		}

		// 发送广播，处理设置改变
		if (!singleClickValue.equals(defaultSingleClickValue)) {
			Intent intent = new Intent("com.elrilia.nextlauncher.widget.contact.ACTION_SETTING_CHANGE");
			intent.putExtra("setting_type", 3);
			sendBroadcast(intent);
		}

		// 发送广播，处理设置改变
		if (!doubleClickValue.equals(defaultDoubleClickValue)) {
			Intent intent = new Intent("com.elrilia.nextlauncher.widget.contact.ACTION_SETTING_CHANGE");
			intent.putExtra("setting_type", 4);
			sendBroadcast(intent);
		}
		super.onPause();
	}

	/**
	 * Kills this app's process after the activity is destroyed, which also stops anything else
	 * running in the same process.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Process.killProcess(Process.myPid());
	}

	/**
	 * Keys here must match those in R.xml.setting; each preference is cast to the type the code
	 * needs and reports changes or clicks back to this activity.
	 */
	private void initPreferences() {
		addPreferencesFromResource(R.xml.setting);
		PreferenceScreen prefScreen = getPreferenceScreen();
		// 显示灯光的设置
		showLightCheckBox = (CheckBoxPreference) prefScreen
		        .findPreference("show_light_checkbox");
		showLightCheckBox.setOnPreferenceChangeListener(this);

		// 名字的设置
		showNameCheckBox = (CheckBoxPreference) prefScreen
		        .findPreference("show_name_checkbox");
		showNameCheckBox.setOnPreferenceChangeListener(this);

		// 单击手势的设置
		singleClickPreference = (ListPreference) prefScreen
		        .findPreference("single_click_gesture");
		singleClickPreference.setOnPreferenceChangeListener(this);

		// 双击手势的设置
		doubleClickPreference = (ListPreference) prefScreen
		        .findPreference("double_click_gesture");
		doubleClickPreference.setOnPreferenceChangeListener(this);

		// 备份的设置
		backupPreference = prefScreen.findPreference("backup_setting");
		backupPreference.setOnPreferenceClickListener(this);

		// 恢复的设置
		restorePreference = prefScreen.findPreference("restore_setting");
		restorePreference.setOnPreferenceClickListener(this);

		clearWidgetPreference = prefScreen.findPreference("clear_current_widget_setting");
		clearWidgetPreference.setOnPreferenceClickListener(this);
	}

	// 处理点击动作
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// 备份桌面通讯录的动作
		if (preference.getKey().equals("backup_setting")) {
			// Starting from an empty backupList makes onInfoLoaded expect slot 0 first;
			// backupAreas is recreated if an earlier dismiss set it to null.
			clearBackupList();
			ensureBackupAreas();
			View dlgView = LayoutInflater.from(this).inflate(R.layout.dlg_backup_setting, null);
			View backupArea;
			backupArea = dlgView.findViewById(R.id.backupArea1);
			// Areas 1 to 3 map to slot indexes 0 to 2, the same indexes used in backupList and
			// backupTasks.
			backupAreas[0] = createBackupArea(backupArea);
			backupArea.setOnClickListener(backupClickListener);

			backupArea = dlgView.findViewById(R.id.backupArea2);
			backupAreas[1] = createBackupArea(backupArea);
			backupArea.setOnClickListener(backupClickListener);

			backupArea = dlgView.findViewById(R.id.backupArea3);
			backupAreas[2] = createBackupArea(backupArea);
			backupArea.setOnClickListener(backupClickListener);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.backup_dlg_title).setView(dlgView);
			AlertDialog dialog = builder.create();
			// Dismissal runs onDismiss, which clears the slot state so any load chain still
			// running stops updating views.
			dialog.setOnDismissListener(this);
			dialog.show();

			// Only slot 0 is loaded here; onInfoLoaded loads slot 1 after slot 0 and slot 2 after
			// slot 1. The dialog and holders are set up before this so they exist when results
			// arrive.
			initBackupTasks();
			ContactBackup backup = backupTasks.get(0);
			backup.loadBackupInfo();
		} // 恢复桌面通讯录的动作
		else if (preference.getKey().equals("restore_setting")) {
			// Same dialog as for backup, but with the restore title and the restore click
			// listener.
			clearBackupList();
			ensureBackupAreas();
			View dlgView = LayoutInflater.from(this).inflate(R.layout.dlg_backup_setting, null);
			View backupArea;
			backupArea = dlgView.findViewById(R.id.backupArea1);
			backupAreas[0] = createBackupArea(backupArea);
			backupArea.setOnClickListener(restoreClickListener);

			backupArea = dlgView.findViewById(R.id.backupArea2);
			backupAreas[1] = createBackupArea(backupArea);
			backupArea.setOnClickListener(restoreClickListener);

			backupArea = dlgView.findViewById(R.id.backupArea3);
			backupAreas[2] = createBackupArea(backupArea);
			backupArea.setOnClickListener(restoreClickListener);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.restore_dlg_title).setView(dlgView);
			AlertDialog dialog = builder.create();
			dialog.setOnDismissListener(this);
			dialog.show();

			initBackupTasks();
			ContactBackup backup = backupTasks.get(0);
			backup.loadBackupInfo();
		}
			// 清空当前widget中的联系人列表的动作
		else if (preference.getKey().equals("clear_current_widget_setting")) {
			// 清空当前widget中的联系人列表的动作
			WidgetContactStore store = new WidgetContactStore(getApplicationContext(), widgetId);
			// An empty store only shows a tip; otherwise ClearContactsClickListener does the
			// clearing after OK is pressed.
			if (store.isEmpty()) {
				showToast(R.string.widget_no_contact_tip);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.dlg_tip_title).setMessage(R.string.clear_widget_contacts_tip)
						.setPositiveButton(R.string.ok, new ClearContactsClickListener(this, store))
						.setNegativeButton(R.string.cancel, null);
				builder.show();
			}
		}
		// Returning true marks every click as handled, including keys that match none of the
		// branches.
		return true;
	}

	void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}

	// 备份确认对话框
	void confirmBackup(ContactSummary summary, int position) {
		// A slot that already holds a backup needs confirmation before it is overwritten.
		// An empty slot is backed up at once.
		if (summary.hasBackup) {
			// 备份将覆盖原有数据，要确认是否覆盖
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.backup).setMessage(R.string.backup_replace_msg)
					.setPositiveButton(R.string.ok, new WriteBackupClickListener(this, position))
					.setNegativeButton(R.string.cancel, null);
			builder.show();
		} else {
			// An empty slot is written only when external storage is mounted and the slot's
			// ContactBackup reports that it can back up; each failure shows its own toast.
			ContactBackup backup = backupTasks.get(position);
			if (ContactBackup.isSdCardMounted()) {
				if (backup.canBackup()) {
					backup.startBackup();
				} else {
					showToast(R.string.sdcard_can_not_write);
				}
			} else {
				showToast(R.string.sdcard_not_install);
			}
		}
	}

	// 还原确认对话框
	final void confirmRestore(ContactSummary summary, int position) {
		// Restore is offered only for slots that hold a backup, and it runs in
		// RestoreClickListener after OK is pressed.
		if (summary.hasBackup) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.restore).setMessage(R.string.restore_msg)
					.setPositiveButton(R.string.ok, new RestoreClickListener(this, position))
					.setNegativeButton(R.string.cancel, null);
			builder.show();
		} else {
			showToast(R.string.no_backup_data_tip);
		}
	}

	/**
	 * Creates the three per-slot ContactBackup objects once, with this activity as their callback;
	 * later dialogs reuse them, so they keep the widgetId read in onCreate.
	 */
	private void initBackupTasks() {
		if (backupTasks == null) {
			backupTasks = new ArrayList();
			Context appContext = getApplicationContext();
			for (int i = 0; i < 3; ++i) {
				ContactBackup backup = new ContactBackup(appContext, widgetId, i, this);
				backupTasks.add(backup);
			}
		}
	}

	private void clearBackupList() {
		// Uses the same lock as the add in onInfoLoaded and the clear in onDismiss, so the list is
		// never reset while a summary is being appended.
		synchronized (this) {
			if (backupList == null) {
				backupList = new ArrayList();
			} else {
				backupList.clear();
			}
		}
	}

	/**
	 * Three holders, one per slot; the array is recreated after onDismiss sets it to null.
	 */
	private void ensureBackupAreas() {
		if (backupAreas == null) {
			backupAreas = new SettingViewHolder[3];
		}
	}

	/**
	 * Collects one slot's views; photo and name index i hold the contact whose rawId is i, for
	 * eight positions 0 to 7.
	 */
	private SettingViewHolder createBackupArea(View backupAreaView) {
		SettingViewHolder holder = new SettingViewHolder(this);
		holder.noBackupView = (TextView) backupAreaView.findViewById(R.id.noBackupLayout);
		holder.itemLayout = (LinearLayout) backupAreaView.findViewById(R.id.backupLayout);
		holder.titleView = (TextView) backupAreaView.findViewById(R.id.backupTitleTextView);
		holder.photoViews[0] = (ImageView) backupAreaView.findViewById(R.id.contactPhoto1);
		holder.photoViews[1] = (ImageView) backupAreaView.findViewById(R.id.contactPhoto2);
		holder.photoViews[2] = (ImageView) backupAreaView.findViewById(R.id.contactPhoto3);
		holder.photoViews[3] = (ImageView) backupAreaView.findViewById(R.id.contactPhoto4);
		holder.photoViews[4] = (ImageView) backupAreaView.findViewById(R.id.contactPhoto5);
		holder.photoViews[5] = (ImageView) backupAreaView.findViewById(R.id.contactPhoto6);
		holder.photoViews[6] = (ImageView) backupAreaView.findViewById(R.id.contactPhoto7);
		holder.photoViews[7] = (ImageView) backupAreaView.findViewById(R.id.contactPhoto8);
		holder.labelViews[0] = (TextView) backupAreaView.findViewById(R.id.contactName1);
		holder.labelViews[1] = (TextView) backupAreaView.findViewById(R.id.contactName2);
		holder.labelViews[2] = (TextView) backupAreaView.findViewById(R.id.contactName3);
		holder.labelViews[3] = (TextView) backupAreaView.findViewById(R.id.contactName4);
		holder.labelViews[4] = (TextView) backupAreaView.findViewById(R.id.contactName5);
		holder.labelViews[5] = (TextView) backupAreaView.findViewById(R.id.contactName6);
		holder.labelViews[6] = (TextView) backupAreaView.findViewById(R.id.contactName7);
		holder.labelViews[7] = (TextView) backupAreaView.findViewById(R.id.contactName8);
		holder.dateView = (TextView) backupAreaView.findViewById(R.id.backupDateTextview);
		return holder;
	}

	// 填充备份信息的视图
	private void bindBackupArea(ContactSummary backupSummary, SettingViewHolder holder) {
		// No backup shows the no-backup view and hides the contact row. INVISIBLE keeps the
		// row's space in the layout.
		if (!backupSummary.hasBackup) {
			holder.noBackupView.setVisibility(View.VISIBLE);
			holder.itemLayout.setVisibility(View.INVISIBLE);
		} else {
			Context appContext = getApplicationContext();
			Resources resource = getResources();

			holder.noBackupView.setVisibility(View.INVISIBLE);
			holder.itemLayout.setVisibility(View.VISIBLE);

			if (backupSummary.contacts != null) {
				int photoSource;
				ImageView photoView;
				TextView nameView;
				ContactBean bean;
				int rawId;
				Bitmap bm;
				int count = backupSummary.contacts.size();
				for (int i = 0; i < count; ++i) {
					bean = (ContactBean) backupSummary.contacts.get(i);
					rawId = bean.getRawId();
					// rawId picks the cell: rawId 3 fills the fourth photo and name, and values
					// outside 0 to 7 are skipped.
					if (rawId >= 0 && rawId < 8) {
						photoView = holder.photoViews[rawId];
						nameView = holder.labelViews[rawId];
						photoSource = bean.getPhotoSource();
						// Photo source 1 loads the contact photo and 3 a thumbnail, both falling
						// back to the default photo on null; 2 looks up a drawable by name in this
						// package; any other value leaves the view's current image.
						switch (photoSource) {
						case 1:
							bm =  bean.loadContactPhoto(appContext);
							if(bm != null){
								photoView.setImageBitmap(bm);
							}else{
								photoView.setImageResource(R.drawable.backup_default_photo);
							}
							break;
						case 2:
							photoView.setImageResource(resource.getIdentifier(bean
							        .getPhotoResName(), "drawable", appContext.getPackageName()));
							break;
						case 3:
							bm = bean.loadThumbnail(appContext);
							if (bm != null) {
								photoView.setImageBitmap(bm);
							} else {
								photoView.setImageResource(R.drawable.backup_default_photo);
							}
							break;
						}

						nameView.setText(bean.getDisplayName());
					}
				}
			}
			// The date is set only for a slot with a backup, while the title below is set in both
			// cases.
			holder.dateView.setText(backupSummary.date);
		}
		holder.titleView.setText(backupSummary.title);
	}

	/**
	 * Redraws one slot after a backup finishes. Unlike bindBackupArea, it first resets all photos
	 * to the default and clears all names, so positions used by the old backup but not by the new
	 * one end up empty.
	 */
	private void refreshBackupArea(int position) {
		ContactSummary summary = backupList.get(position);
		SettingViewHolder holder = backupAreas[position];
		ContactBean bean;
		ImageView photoView;
		TextView nameView;
		if (summary.hasBackup) {
			Context appContext = getApplicationContext();
			Resources resource = getResources();

			holder.noBackupView.setVisibility(View.INVISIBLE);
			holder.itemLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < holder.photoViews.length; ++i) {
				holder.photoViews[i].setImageResource(R.drawable.backup_default_photo);
				holder.labelViews[i].setText(null);
			}

			if (summary.contacts != null) {
				for (int i = 0, count = summary.contacts.size(); i < count; ++i) {
					bean = (ContactBean) summary.contacts.get(i);
					int rawId = bean.getRawId();
					// Same 0 to 7 rawId rule as in bindBackupArea.
					if (rawId >= 0 && rawId < 8) {
						int photoSource;
						photoView = holder.photoViews[rawId];
						nameView = holder.labelViews[rawId];
						photoSource = bean.getPhotoSource();
						switch (photoSource) {
						case 1:
						case 3:
							// A null photo leaves the default photo set above.
							Bitmap bm = photoSource == 1 ? bean.loadContactPhoto(appContext)
									: bean.loadThumbnail(appContext);
							if (bm != null) {
								photoView.setImageBitmap(bm);
							}
							break;
						case 2:
							photoView.setImageResource(resource.getIdentifier(bean
							        .getPhotoResName(), "drawable", appContext.getPackageName()));
							break;
						}
						nameView.setText(bean.getDisplayName());
					}
				}
			}
			holder.dateView.setText(summary.date);
		} else {
			holder.noBackupView.setVisibility(View.VISIBLE);
			holder.itemLayout.setVisibility(View.INVISIBLE);
		}

		holder.titleView.setText(summary.title);
	}

	// preference改变时，回调
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// 对显示灯光的设置
		if (preference.getKey().equals("show_light_checkbox")) {
			// Each change is written to the store at once and kept in the current-value field that
			// onPause compares with the onStart baseline.
			showLight = ((Boolean) newValue).booleanValue();
			if (showLight) {
				showLightCheckBox.setChecked(true);
				settingsStore.putBoolean("setting_show_light", true);
			} else {
				showLightCheckBox.setChecked(false);
				settingsStore.putBoolean("setting_show_light", false);
			}
		} // 对是否显示联系人名字的设置
		else if (preference.getKey().equals("show_name_checkbox")) {
			showName = ((Boolean) newValue).booleanValue();
			if (showName) {
				showNameCheckBox.setChecked(true);
				settingsStore.putBoolean("setting_show_contact_name", true);
			} else {
				showNameCheckBox.setChecked(false);
				settingsStore.putBoolean("setting_show_contact_name", false);
			}
		} // 对单击动作的设置
		else if (preference.getKey().equals("single_click_gesture")) {
			singleClickValue = (String) newValue;
			// The summary shows the label of the chosen value, which must be among the entry
			// values, since findIndexOfValue gives -1 otherwise.
			int entryIndex = singleClickPreference.findIndexOfValue(singleClickValue);
			CharSequence entrySummary = singleClickPreference.getEntries()[entryIndex];
			singleClickPreference.setSummary(entrySummary);
			settingsStore.putString("setting_single_click_value", singleClickValue);
		} // 对双击动作的设置
		else if (preference.getKey().equals("double_click_gesture")) {
			doubleClickValue = (String) newValue;
			int entryIndex = doubleClickPreference.findIndexOfValue(doubleClickValue);
			CharSequence entrySummary = doubleClickPreference.getEntries()[entryIndex];
			doubleClickPreference.setSummary(entrySummary);
			settingsStore.putString("setting_double_click_value", doubleClickValue);
		}
		// Returning true lets the preference accept and keep the new value.
		return true;
	}

	/**
	 * On success, replaces the slot's summary in place when backupList holds that position, which
	 * it doesn't once the dialog is closed or while the reopened one has not loaded the slot yet.
	 */
	@Override
	public void onBackupFinished(boolean success, int position, ContactSummary backupSummary) {
		if (success) {
			showToast(R.string.backup_success_tip);
			if (position < backupList.size()) {
				// Replacing the entry rather than appending it keeps slot indexes aligned with
				// backupAreas; refreshBackupArea then redraws from the new summary.
				backupList.set(position, backupSummary);
				refreshBackupArea(position);
			}
		} else {
			showToast(R.string.backup_failed_tip);
		}
	}

	@Override
	public void onRestoreFinished(boolean success) {
		if (success) {
			showToast(R.string.restore_success_tip);

			// A successful restore broadcasts ACTION_RESTORE_DATA with this widget's id; a failure
			// only shows a toast.
			Intent intent = new Intent("com.elrilia.nextlauncher.widget.contact.ACTION_RESTORE_DATA");
			intent.putExtra("from_widget_id", widgetId);
			sendBroadcast(intent);
		} else {
			showToast(R.string.restore_failed_tip);
		}
	}

	@Override
	public void onInfoLoaded(int position, ContactSummary backupSummary) {
		// After the dialog is dismissed, backupAreas is null, so late results are dropped and the
		// chain stops. A slot other than the next one is a result of an earlier dialog's chain.
		if (backupAreas != null && position == backupList.size()) {
			synchronized (this) {
				backupList.add(backupSummary);
			}
			bindBackupArea(backupSummary, backupAreas[position]);
			// Loading goes on in slot order: result 0 starts slot 1, result 1 starts slot 2, and
			// result 2 ends the chain.
			switch (position) {
			case 0:
				backupTasks.get(1).loadBackupInfo();
				break;
			case 1:
				backupTasks.get(2).loadBackupInfo();
				break;
			}
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Uses the same lock as clearBackupList. Clearing the list and nulling the areas together
		// makes later onInfoLoaded and onBackupFinished calls skip their view updates.
		synchronized (this) {
			if (backupList != null) {
				backupList.clear();
			}
			backupAreas = null;
		}
	}
}
