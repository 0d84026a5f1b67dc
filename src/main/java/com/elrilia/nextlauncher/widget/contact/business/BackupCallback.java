/*
 * Receives ContactBackup's three results, one each for a write, a restore and a summary load, with
 * the backup slot given where it applies.
 */
package com.elrilia.nextlauncher.widget.contact.business;

import com.elrilia.nextlauncher.widget.contact.bean.ContactSummary;

/**
 * What a ContactBackup answers, always on the UI thread.
 */
public interface BackupCallback {

	/**
	 * position is the backup slot; backupSummary is the slot's summary after the backup.
	 */
	void onBackupFinished(boolean success, int position, ContactSummary backupSummary);

	void onRestoreFinished(boolean success);

	/**
	 * position is the backup slot whose summary was loaded.
	 */
	void onInfoLoaded(int position, ContactSummary backupSummary);
}
