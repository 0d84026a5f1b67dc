/*
 * Maps a tap on one of three backup areas to the matching entry of the activity's backupList and
 * asks SettingActivity to confirm a backup into that slot.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.view.View;

import com.elrilia.nextlauncher.widget.contact.bean.ContactSummary;

class BackupAreaClickListener implements View.OnClickListener {
	final SettingActivity activity;
	
	BackupAreaClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ContactSummary info;
		switch (v.getId()) {
		case R.id.backupArea1:
			// The size check skips areas that have no list entry yet: with two entries, only the
			// third area does nothing.
			if (activity.backupList.size() > 0) {
				info = activity.backupList.get(0);
				activity.confirmBackup(info, 0);
			}
			break;
		case R.id.backupArea2:
			if (activity.backupList.size() > 1) {
				info = activity.backupList.get(1);
				activity.confirmBackup(info, 1);
			}
			break;
		case R.id.backupArea3:
			if (activity.backupList.size() > 2) {
				info = activity.backupList.get(2);
				activity.confirmBackup(info, 2);
			}
			break;
		}
	}
}
