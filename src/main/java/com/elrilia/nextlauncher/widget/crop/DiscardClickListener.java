/*
 * Ends the activity when clicked, handing a cancelled result back to the caller.
 */
package com.elrilia.nextlauncher.widget.crop;

import android.app.Activity;
import android.view.View;

class DiscardClickListener implements View.OnClickListener {
	final CropActivity activity;

	DiscardClickListener(CropActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Nothing is saved; the caller gets RESULT_CANCELED.
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
