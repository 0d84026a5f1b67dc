/*
 * Dispatches broadcasts by action. The three global actions go straight to the owner's listener
 * and return. Every other action first needs from_widget_id to equal the owner's widget id; it
 * then reads the slot from from_group_index, which is -1 when absent. Picks are handed to the
 * owner's schedule methods. Photo changes, deletions, clears and number changes act on the owner's
 * held contacts, changing the held list only under the owner's lock.
 */
package com.elrilia.nextlauncher.widget.contact.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elrilia.nextlauncher.widget.contact.bean.ContactBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The widget's broadcasts. Settings and counts are for every widget; the rest only for the one
 * whose id is in from_widget_id.
 */
class ContactActionReceiver extends BroadcastReceiver {
	private static final String prefix = "com.elrilia.nextlauncher.widget.contact.";
	final ContactDataHandler owner;

	ContactActionReceiver(ContactDataHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The listener is read once; every branch null-checks it before use.
		ContactCallback listener = owner.listener;
		if (action.equals(prefix + "ACTION_SETTING_CHANGE")) {
			if (listener != null)
				listener.onSettingChanged(intent.getIntExtra("setting_type", 0));
			return;
		} else if (action.equals(prefix + "ACTION_MISSED_CALL_CHANGE")) {
			if (listener != null)
				listener.onMissedCallChanged();
			return;
		} else if (action.equals(prefix + "ACTION_UNREAD_MESSAGE_CHANGE")) {
			if (listener != null)
				listener.onUnreadMessageChanged(intent.getIntExtra("count", 0));
			return;
		}
		if (intent.getIntExtra("from_widget_id", -1000000) != owner.widgetId)
			return;
		int slot = intent.getIntExtra("from_group_index", -1);
		if (action.equals(prefix + "ACTION_PICK_CONTACT_RESULT")) {
			owner.scheduleUriUpdate(slot, intent.getParcelableExtra("pick_contact_uri"));
		} else if (action.equals(prefix + "ACTION_PICK_CONTACT_RESULT_BEAN")) {
			owner.scheduleContactUpdate(slot, intent.getParcelableExtra("pick_contact_bean"));
		} else if (action.equals(prefix + "ACTION_CHANGE_PHOTO_RESULT")) {
			ContactBean changed = intent.getParcelableExtra("change_contact_photo_bean");
			// The held bean is found by the changed bean's rawId, not by from_group_index; only
			// its photo fields are copied, then stored, told and notified.
			ContactBean bean = changed == null ? null : owner.getContactBySlot(changed.getRawId());
			if (bean != null) {
				bean.setPhotoSource(changed.getPhotoSource());
				bean.setPhotoResName(changed.getPhotoResName());
				bean.setPhotoPath(changed.getPhotoPath());
				owner.contactStore.updatePhoto(bean);
				if (listener != null)
					listener.onContactChanged(bean, true);
				owner.notifyContactUpdated(bean);
			}
		} else if (action.equals(prefix + "ACTION_DELETE_CONTACT_RESULT")) {
			// the stored row is already deleted
			ContactBean bean = owner.getContactBySlot(slot);
			if (bean != null)
				removeHeld(bean, listener);
		} else if (action.equals(prefix + "ACTION_CLEAR_CONTACTS")) {
			List held;
			synchronized (owner) {
				// The list is copied under the lock, so removeHeld can take the lock again and
				// listener calls run outside it.
				held = new ArrayList(owner.contacts);
			}
			for (Iterator iterator = held.iterator(); iterator.hasNext();)
				removeHeld((ContactBean) iterator.next(), listener);
		} else if (action.equals(prefix + "ACTION_ACTIVATION_NUMBER_CHANGE")) {
			ContactBean bean = owner.getContactBySlot(slot);
			if (bean != null)
				owner.selectPhoneNumberChecked(bean, intent.getStringExtra("activation_number"));
		} else if (action.equals(prefix + "ACTION_RESTORE_DATA")) {
			// Reloads every contact of this widget.
			owner.reloadContacts();
		}
	}

	/**
	 * Takes the bean out of the held list and tells the listener; the store is not touched here.
	 */
	private void removeHeld(ContactBean bean, ContactCallback listener) {
		synchronized (owner) {
			owner.contacts.remove(bean);
		}
		if (listener != null)
			listener.onContactRemoved(bean);
	}
}
