/*
 * Holds one bitmap and, when run, passes it to the activity's saveBitmap together with the path of
 * the activity's output Uri.
 */
package com.elrilia.nextlauncher.widget.crop;

import android.graphics.Bitmap;

class SaveRunnable implements Runnable {
	final CropActivity activity;
	private final Bitmap bitmap;

	SaveRunnable(CropActivity activity, Bitmap bitmap) {
		this.activity = activity;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		// saveBitmap writes under HD_PHOTO_DIR with the output Uri's file name, sets the result and
		// finishes.
		activity.saveBitmap(bitmap, activity.outputUri.getPath());
	}
}
