/*
 * Reads the widget id and slot from its intent, then shows a confirmation dialog. OK goes to a
 * RemoveContactClickListener and dismissal to a RemoveContactDismissListener, and both are given
 * this activity.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

/**
 * Asks before a contact leaves its slot of the widget.
 */
public class RemoveContactDialog extends Activity {

	int widgetId;
	int groupIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing extra leaves that default in the field.
		widgetId = intent.getIntExtra("from_widget_id", -1000000);
		groupIndex = intent.getIntExtra("from_group_index", 1000000);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name).setMessage(R.string.remove_contact_warn)
				.setPositiveButton(R.string.ok, new RemoveContactClickListener(this))
				.setNegativeButton(R.string.cancel, null);
		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(new RemoveContactDismissListener(this));
		dialog.show();
	}
}
