/*
 * Loads one contact's photo off the UI thread and puts it on the model part of the contact's slot,
 * but only if the contact still holds that slot. The redraw goes through postInvalidate, because
 * this code is not on the UI thread.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.elrilia.nextlauncher.widget.contact.bean.ContactBean;

class LoadPhotoTask extends AsyncTask<Void, Integer, Void> {
	final Contact42View view;
	final ContactBean contact;

	LoadPhotoTask(Contact42View view, ContactBean contact) {
		this.view = view;
		this.contact = contact;
	}

	@Override
	protected Void doInBackground(Void... params) {
		Bitmap photo = contact.loadPhotoWithLoader(view.mContext, view.contactService);
		// The contact's slot (its rawId) is the model part that shows the photo, unless the
		// contact left the slot meanwhile.
		if (photo != null && view.contactService.getContactBySlot(contact.getRawId()) == contact) {
			view.model.setTextureAt(contact.getRawId(), photo);
			view.postInvalidate();
		}
		return null;
	}
}
