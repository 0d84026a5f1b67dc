/*
 * Handles the choice in a photo-source dialog: item 0 starts the camera through the activity, item
 * 1 opens an image picker on external media, and other positions do nothing.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

class PhotoSourceClickListener implements DialogInterface.OnClickListener {
	final TakeHDPhotoActivity activity;
	
	PhotoSourceClickListener(TakeHDPhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int position) {
		switch (position) {
		case 0:
			dialog.dismiss();
			activity.startCamera();
			break;
		case 1:
			dialog.dismiss();
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			try {
				// The result comes back to the activity under request code 202; if no app handles
				// ACTION_PICK, a toast is shown instead of the exception escaping.
				activity.startActivityForResult(intent, 202);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(activity.getApplicationContext(),
						R.string.no_gallery_to_start, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
