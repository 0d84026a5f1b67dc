/*
 * Acts only when the broadcast's from_widget_id equals the view's widget id, with -1000000 used
 * when the extra is missing. The reload goes through view.post into the view's message queue.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * After a restore of this widget's contacts, the widget shows them all again.
 */
class RestoreReceiver extends BroadcastReceiver {
	final Contact42View view;

	RestoreReceiver(Contact42View view) {
		this.view = view;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getIntExtra("from_widget_id", -1000000) == view.widgetId) {
			view.post(new ReloadRunnable(view));
		}
	}
}
