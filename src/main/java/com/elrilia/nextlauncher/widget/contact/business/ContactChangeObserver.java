/*
 * Turns contact-provider change notifications into one debounced message: each change cancels any
 * pending message 1 on the owner's handler and reposts it 300 ms later, so a burst of changes
 * yields one message.
 */
package com.elrilia.nextlauncher.widget.contact.business;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * 联系人改变监听；
 */
class ContactChangeObserver extends ContentObserver {
	final ContactDataHandler owner;

	/**
	 * Creates a content observer.
	 * 
	 * @param handler
	 *            The handler to run {@link #onChange} on, or null if none.
	 */
	ContactChangeObserver(ContactDataHandler owner, Handler handler) {
		super(handler);
		this.owner = owner;
	}

	@Override
	public void onChange(boolean selfChange) {
		owner.handler.removeMessages(1);
		owner.handler.sendEmptyMessageDelayed(
				1, 300L);
	}
}
