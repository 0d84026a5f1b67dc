/*
 * Finishes the RemoveContactDialog activity whenever its dialog is dismissed, so no empty activity
 * is left behind.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.content.DialogInterface;

class RemoveContactDismissListener implements DialogInterface.OnDismissListener {
	final RemoveContactDialog dialog;
	
	RemoveContactDismissListener(RemoveContactDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		this.dialog.finish();
	}
}
