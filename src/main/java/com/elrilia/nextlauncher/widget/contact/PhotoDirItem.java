/*
 * One entry of the photo directory list, holding its name, a selection flag and a soft-cached
 * bitmap that is reloaded whenever the collector has cleared it.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.graphics.Bitmap;

import com.elrilia.nextlauncher.widget.contact.util.BitmapUtils;

import java.lang.ref.SoftReference;

class PhotoDirItem {
	boolean selected;
	String name;
	private String path;
	private String folderPath;
	private SoftReference cache;
	
	final ChangePhotoDirActivity activity;
	
	public PhotoDirItem(ChangePhotoDirActivity activity, String name, String path, String folderPath) {
		this.activity = activity;
		this.name = name;
		this.path = path;
		this.folderPath = folderPath;
	}
	
	public int indexInList() {
		// Looks itself up in activity.items on every call, so the result follows any later change
		// to the list.
		return activity.items.indexOf(this);
	}
	
	public Bitmap getBitmap(int position) {
		// Read once: the collector may clear the soft reference between two reads.
		Bitmap bitmap = cache == null ? null : (Bitmap) cache.get();
		if (bitmap == null) {
			// the first entry shows the contact's own photo
			if (position == 0) {
				bitmap = activity.contactBean.loadContactPhoto(activity);
			} else {
				bitmap = BitmapUtils.loadDrawableByName(activity, path);
			}
			// A null load result is cached as well, but the next call reads null and tries again.
			cache = new SoftReference(bitmap);
		}
		return bitmap;
	}
}
