/*
 * Confirms removal of one contact group. It deletes the group from the widget's store and, on
 * success, broadcasts the widget and group indices and finishes the dialog activity; on failure
 * the activity stays open and shows a long toast.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.elrilia.nextlauncher.widget.contact.data.WidgetContactStore;

class RemoveContactClickListener implements DialogInterface.OnClickListener {
	final RemoveContactDialog dialog;
	
	RemoveContactClickListener(RemoveContactDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A new store is opened on each click for the dialog's widget id.
		WidgetContactStore store = new WidgetContactStore(
				this.dialog.getApplicationContext(), this.dialog.widgetId);
		if (store.deleteByModelGroup(this.dialog.groupIndex)) {
			Intent broadcast = new Intent("com.elrilia.nextlauncher.widget.contact.ACTION_DELETE_CONTACT_RESULT");
			broadcast.putExtra("from_widget_id", this.dialog.widgetId);
			broadcast.putExtra("from_group_index", this.dialog.groupIndex);
			this.dialog.sendBroadcast(broadcast);
			this.dialog.finish();
		} else {
			Toast.makeText(this.dialog, R.string.remove_contact_fail,
					Toast.LENGTH_LONG).show();
		}
	}
}
