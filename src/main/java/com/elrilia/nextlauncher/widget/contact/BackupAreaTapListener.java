/*
 * Uses the same three-area mapping as the backup listener, but a tap on a filled slot leads to
 * confirmRestore for that backupList entry and index.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.view.View;

import com.elrilia.nextlauncher.widget.contact.bean.ContactSummary;

class BackupAreaTapListener implements View.OnClickListener {
	final SettingActivity activity;
	
	BackupAreaTapListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ContactSummary info;
		switch (v.getId()) {
		case R.id.backupArea1:
			// Slot indexes 0 to 2 match both the list position and the area, and an area beyond
			// the list size is ignored instead of indexing out of bounds.
			if (activity.backupList.size() > 0) {
				info = activity.backupList.get(0);
				activity.confirmRestore(info, 0);
			}
			break;
		case R.id.backupArea2:
			if (activity.backupList.size() > 1) {
				info = activity.backupList.get(1);
				activity.confirmRestore(info, 1);
			}
			break;
		case R.id.backupArea3:
			if (activity.backupList.size() > 2) {
				info = activity.backupList.get(2);
				activity.confirmRestore(info, 2);
			}
			break;
		}
	}
}
