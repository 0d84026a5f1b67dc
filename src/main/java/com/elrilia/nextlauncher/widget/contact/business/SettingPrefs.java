/*
 * Gives boolean and string reads and writes on one named preferences file. Every call reopens the
 * file in multi-process mode, and every put commits before it returns.
 */
package com.elrilia.nextlauncher.widget.contact.business;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A SharedPreferences file by name. The file is opened again on each call, so values written by
 * the setting screens' process are read here.
 */
public class SettingPrefs {
	private final Context context;
	private final String fileName;

	public SettingPrefs(Context context, String fileName) {
		this.context = context;
		this.fileName = fileName;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(fileName, Context.MODE_MULTI_PROCESS);
	}

	public boolean getBoolean(String key, boolean def) {
		return prefs().getBoolean(key, def);
	}

	public void putBoolean(String key, boolean value) {
		// commit writes synchronously, so the calling thread waits for the disk and the value is
		// stored by the time put returns.
		prefs().edit().putBoolean(key, value).commit();
	}

	public String getString(String key, String def) {
		return prefs().getString(key, def);
	}

	public void putString(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}
}
