/*
 * Confirms a clear-all dialog by deleting every stored contact through WidgetContactStore and, on
 * success, broadcasting ACTION_CLEAR_CONTACTS tagged with the widget id.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.content.DialogInterface;
import android.content.Intent;

import com.elrilia.nextlauncher.widget.contact.data.WidgetContactStore;

class ClearContactsClickListener implements DialogInterface.OnClickListener {
	private final WidgetContactStore data;
	final SettingActivity activity;
	
	ClearContactsClickListener(SettingActivity activity, WidgetContactStore data) {
		this.activity = activity;
		this.data = data;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only a successful delete sends the broadcast; a failure only shows a toast, so receivers
		// never hear of a clear that did not happen.
		if (data.deleteAll()) {
			activity.showToast(R.string.clear_contact_success_tip);
			Intent broadcast = new Intent("com.elrilia.nextlauncher.widget.contact.ACTION_CLEAR_CONTACTS");
			broadcast.putExtra("from_widget_id", activity.widgetId);
			activity.sendBroadcast(broadcast);
		} else {
			activity.showToast(R.string.clear_contact_failed_tip);
		}
	}
}
