/*
 * On confirmation, runs a backup for the chosen slot only if external storage is mounted and the
 * task reports that it can back up; each failed check shows its own toast.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.content.DialogInterface;

import com.elrilia.nextlauncher.widget.contact.business.ContactBackup;

class WriteBackupClickListener implements DialogInterface.OnClickListener {
	private final int position;
	final SettingActivity activity;
	
	WriteBackupClickListener(SettingActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ContactBackup process = activity.backupTasks.get(position);
		if (ContactBackup.isSdCardMounted()) {
			if (process.canBackup()) {
				process.startBackup();
			} else {
				activity.showToast(R.string.sdcard_can_not_write);
			}
		} else {
			activity.showToast(R.string.sdcard_not_install);
		}
	}
}
