/*
 * Caches the three views of one photo directory grid cell, so PhotoDirAdapter avoids repeated
 * findViewById calls.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.widget.ImageView;
import android.widget.TextView;

class PhotoDirItemHolder {
	final ChangePhotoDirActivity activity;
	
	ImageView photoView;
	TextView titleView;
	ImageView checkView;
	
	PhotoDirItemHolder(ChangePhotoDirActivity activity) {
		this.activity = activity;
	}
}
