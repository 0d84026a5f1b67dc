/*
 * Runs on the looper it is bound to and does contact work the data handler schedules. It checks
 * the held contacts against the system's contacts, and puts picked contacts into slots. It reads
 * and changes the owner's held list and reports each change to the owner's listener.
 */
package com.elrilia.nextlauncher.widget.contact.business;

import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.Contacts;

import com.elrilia.nextlauncher.widget.contact.bean.ContactBean;

import java.util.Iterator;
import java.util.List;

/**
 * 1: the system's contacts changed; 2: a picked contact's Uri; 3: a picked ContactBean. For 2 and
 * 3, arg1 is the slot the contact goes into.
 */
class ContactMessageHandler extends Handler {
	final ContactDataHandler owner;

	ContactMessageHandler(ContactDataHandler owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			refreshContacts();
			break;
		case 2: {
			Cursor cursor = owner.context.getContentResolver().query((Uri) msg.obj,
					new String[] { Contacts._ID }, null, null, null);
			try {
				if (cursor != null && cursor.moveToFirst()) {
					ContactBean bean = new ContactBean();
					bean.setContactId(cursor.getInt(0));
					putContact(msg.arg1, bean);
				}
			} finally {
				// The cursor is closed even if putContact throws.
				if (cursor != null)
					cursor.close();
			}
			break;
		}
		case 3:
			putContact(msg.arg1, (ContactBean) msg.obj);
			break;
		}
	}

	// Reads each held contact again; a changed one is told, a vanished one relinked or dropped.
	private void refreshContacts() {
		List held = owner.getContacts();
		String[] ids;
		// The lock is held only while copying ids; loadContactsByIds runs outside it.
		synchronized (owner) {
			if (held.isEmpty())
				return;
			ids = new String[held.size()];
			for (int i = 0; i < ids.length; i++)
				ids[i] = String.valueOf(((ContactBean) held.get(i)).getContactId());
		}
		List latest = owner.loadContactsByIds(ids);
		for (Iterator iterator = held.iterator(); iterator.hasNext();) {
			ContactBean bean = (ContactBean) iterator.next();
			// The id is kept before checkContactRemoval, so a bean whose id changes afterwards is
			// recognised as relinked.
			int contactId = bean.getContactId();
			ContactBean current = null;
			// A linear search with no break, so the last match wins.
			for (Iterator i = latest.iterator(); i.hasNext();) {
				ContactBean other = (ContactBean) i.next();
				if (other.getContactId() == contactId)
					current = other;
			}
			if (current == null) {
				owner.checkContactRemoval(iterator, bean);
				// relinked to a contact of the same name and number
				if (bean.getContactId() != contactId && owner.listener != null)
					owner.listener.onContactChanged(bean, true);
			} else if (current.getState() != bean.getState()) {
				owner.copyContactInfo(latest, bean);
				owner.selectPhoneNumber(bean, bean.getLookupKey());
				if (owner.listener != null)
					owner.listener.onContactChanged(bean, true);
				owner.notifyContactUpdated(bean);
			}
		}
	}

	// Puts a picked contact into the slot in place of the slot's former contact.
	private void putContact(int slot, ContactBean bean) {
		ContactBean former = owner.getContactBySlot(slot);
		// The slot's former contact is removed first, so a slot holds one contact.
		if (former != null)
			owner.removeContact(former);
		bean.setRawId(slot);
		owner.loadContactDetails(bean);
		// A contact with a photo data row gets photo source 1; otherwise it gets source 2 and the
		// resource name that pickUnusedPhoto returns.
		if (bean.getPhotoDataId() > 0) {
			bean.setPhotoSource(1);
		} else {
			bean.setPhotoSource(2);
			bean.setPhotoResName(owner.pickUnusedPhoto());
		}
		owner.loadVersion(bean);
		// The default phone, the notification and the listener call follow only when addContact
		// returns true.
		if (owner.addContact(bean)) {
			owner.selectDefaultPhone(bean);
			owner.notifyContactAdded(bean);
			if (owner.listener != null)
				owner.listener.onContactChanged(bean, true);
		}
	}
}
