/*
 * On confirmation, starts a restore on the backup task at the slot index fixed when this listener
 * was created.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.content.DialogInterface;

class RestoreClickListener implements DialogInterface.OnClickListener {
	private final int position;
	final SettingActivity activity;
	
	RestoreClickListener(SettingActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.backupTasks.get(this.position).startRestore();
	}
}
