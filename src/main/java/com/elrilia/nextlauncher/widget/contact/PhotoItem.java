/*
 * A selectable photo entry for ChangePhotoActivity whose bitmap is loaded by name from path and
 * kept behind a soft reference, then reloaded after the collector clears it.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.graphics.Bitmap;

import com.elrilia.nextlauncher.widget.contact.util.BitmapUtils;

import java.lang.ref.SoftReference;

class PhotoItem {
	boolean selected;
	String path;
	private String name;
	private SoftReference cache;
	
	final ChangePhotoActivity activity;
	
	public PhotoItem(ChangePhotoActivity activity, String path, String name) {
		this.activity = activity;
		this.path = path;
		this.name = name;
	}
	
	public Bitmap getBitmap(int index) {
		// Read once: the collector may clear the soft reference between two reads.
		Bitmap bitmap = cache == null ? null : (Bitmap) cache.get();
		if (bitmap == null) {
			bitmap = BitmapUtils.loadDrawableByName(activity, path);
			// Each reload replaces the old reference with a new one.
			cache = new SoftReference(bitmap);
		}
		return bitmap;
	}
}
