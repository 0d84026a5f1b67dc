/*
 * Caches the image, name and check views of one photo cell for ChangePhotoActivity.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.widget.ImageView;
import android.widget.TextView;

class PhotoItemHolder {
	final ChangePhotoActivity activity;
	
	ImageView photoView;
	TextView nameView;
	ImageView checkView;
	
	PhotoItemHolder(ChangePhotoActivity activity) {
		this.activity = activity;
	}
}
