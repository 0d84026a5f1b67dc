/*
 * Implemented by the widget view; ContactActionReceiver and ContactMessageHandler call it through
 * the data handler's listener field, guarding each call with a null check.
 */
package com.elrilia.nextlauncher.widget.contact.business;

import com.elrilia.nextlauncher.widget.contact.bean.ContactBean;

/**
 * What a widget is told of its contacts, its settings and its counts.
 */
public interface ContactCallback {

	/**
	 * A held contact was added or its details changed; loadPhoto asks for its photo again.
	 */
	void onContactChanged(ContactBean bean, boolean loadPhoto);

	void onContactRemoved(ContactBean bean);

	/**
	 * settingType: 1 light, 2 name, 3 single click, 4 double click.
	 */
	void onSettingChanged(int settingType);

	/**
	 * The missed calls changed: the widget counts them again.
	 */
	void onMissedCallChanged();

	/**
	 * count is the new unread total, or 0 when the broadcast lacks it.
	 */
	void onUnreadMessageChanged(int count);
}
