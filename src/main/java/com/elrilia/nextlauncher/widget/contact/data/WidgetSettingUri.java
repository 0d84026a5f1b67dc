/*
 * Holds the content Uri for the contact widget's settings provider.
 */
package com.elrilia.nextlauncher.widget.contact.data;

import android.net.Uri;

public class WidgetSettingUri {
	public static final Uri CONTENT_URI = Uri.parse("content://com.elrilia.nextlauncher.widget.contact.setting/widget");
}
