/*
 * Clears the activity's crop view of its bitmap and highlights, then recycles the bitmap it was
 * built with to free its pixel memory.
 */
package com.elrilia.nextlauncher.widget.crop;

import android.graphics.Bitmap;

class ResultRunnable implements Runnable {
	final CropActivity activity;
	private final Bitmap bitmap;

	ResultRunnable(CropActivity activity, Bitmap bitmap) {
		this.activity = activity;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		// The saved bitmap is still shown: take it off the view before recycling it.
		activity.cropView.clear();
		bitmap.recycle();
	}
}
