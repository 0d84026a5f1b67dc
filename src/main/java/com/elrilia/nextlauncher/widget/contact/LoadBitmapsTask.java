/*
 * Off the UI thread, builds a text bitmap for each frame of the view's nameRing from the display
 * name of the contact in the matching slot, then hands the array to nameRing and asks for a
 * redraw.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elrilia.nextlauncher.widget.contact.bean.ContactBean;
import com.elrilia.nextlauncher.widget.contact.util.TextBitmapUtils;

class LoadBitmapsTask extends AsyncTask<Void, Integer, Void> {
	final Contact42View view;
	
	LoadBitmapsTask(Contact42View view) {
		this.view = view;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return loadBitmaps(params);
	}

	protected Void loadBitmaps(Void... params) {
		// With no ring there is nothing to texture, so the task ends without work.
		if (view.nameRing == null) return null;
		
		int totalCount = view.nameRing.getFrameCount();
		
		Bitmap[] bitmaps = new Bitmap[totalCount];
		for (int i = 0; i < bitmaps.length; i++) {
			ContactBean contact = view.contactService.getContactBySlot(i);
			// Empty slots and blank names leave a null entry, so the array always has one element
			// per frame.
			if (contact == null || TextUtils.isEmpty(contact.getDisplayName())) {
				bitmaps[i] = null;
			} else {
				bitmaps[i] = TextBitmapUtils.renderText(view.mContext, contact.getDisplayName());
			}
		}
		view.nameRing.setTextures(bitmaps);
		// postInvalidate is used because this code runs on the background thread.
		view.postInvalidate();
		return null;
	}
}
