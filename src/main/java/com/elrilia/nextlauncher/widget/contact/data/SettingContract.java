/*
 * Holds the contact settings column names and their types, matched by array index, plus the
 * content URI that WidgetContactStore reads and writes through.
 */
package com.elrilia.nextlauncher.widget.contact.data;

import android.net.Uri;

import com.elrilia.nextlauncher.widget.contact.util.ColumnType;

public class SettingContract {

	/**
	 * Leaves out the _id and widgetId columns that the table also has.
	 */
	public static final String[] columns = new String[] {
			"contactId",
			"modelGroupIndex",
			"photoSource",
			"photoPath",
			"activationNumber",
			"hdPhotoPath"
	};

	/**
	 * Each entry is the type of the column at the same index. For example, columns[3] "photoPath"
	 * is TYPE_STRING.
	 */
	public static final ColumnType[] columnTypes = new ColumnType[] {
			ColumnType.TYPE_INTEGER,
			ColumnType.TYPE_INTEGER,
			ColumnType.TYPE_INTEGER,
			ColumnType.TYPE_STRING,
			ColumnType.TYPE_STRING,
			ColumnType.TYPE_STRING
	};

	public static final Uri contentUri = Uri.parse(
			"content://com.elrilia.nextlauncher.widget.contact.setting/contact");
}
