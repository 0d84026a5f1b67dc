/*
 * Handles Back on a dialog shown by TakeHDPhotoActivity by dismissing the dialog and finishing the
 * activity together, so neither is left open alone.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {
	final TakeHDPhotoActivity activity;
	
	BackKeyListener(TakeHDPhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog.dismiss();
			activity.finish();
			// Returning true consumes Back; every other key returns false and keeps its default
			// handling.
			return true;
		}
		
		return false;
	}
}
