/*
 * Column value kinds that JsonCursorHelper uses to choose how each key is read and written;
 * TYPE_BOOLEAN has no case there.
 */
package com.elrilia.nextlauncher.widget.contact.util;

public enum ColumnType {
	TYPE_INTEGER,
	TYPE_LONG,
	TYPE_DOUBLE,
	TYPE_STRING,
	TYPE_DATETIME,
	TYPE_BOOLEAN,
}
