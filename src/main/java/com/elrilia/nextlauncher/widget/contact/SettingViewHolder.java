/*
 * Holds the views of one backup row in SettingActivity, including fixed arrays of photo and label
 * views.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class SettingViewHolder {
	final SettingActivity activity;
	
	TextView titleView;
	TextView dateView;
	TextView noBackupView;
	LinearLayout itemLayout;
	
	TextView[] labelViews;
	ImageView[] photoViews;
	
	SettingViewHolder(SettingActivity activity) {
		this.activity = activity;
		
		// Each row has room for exactly eight photos and eight labels, so index 0 to 7.
		photoViews = new ImageView[8];
		labelViews = new TextView[8];
	}
}
