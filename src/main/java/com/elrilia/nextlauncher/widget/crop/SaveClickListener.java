/*
 * Click handler that starts the crop by calling the activity's cropImage method.
 */
package com.elrilia.nextlauncher.widget.crop;

import android.view.View;

class SaveClickListener implements View.OnClickListener {
	final CropActivity activity;

	SaveClickListener(CropActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.cropImage();
	}
}
