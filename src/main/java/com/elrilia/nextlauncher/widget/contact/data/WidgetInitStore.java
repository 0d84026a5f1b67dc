/*
 * Stores and reads one widget's initialization flag through the content provider at
 * WidgetSettingUri.CONTENT_URI. Every query, update and delete filters on the selection
 * widgetId=?, bound to the id given at construction, so an instance only touches that widget's
 * rows. setInitialized calls hasWidgetRecord first to choose between an update and an insert. The
 * flag is stored in the ifInit column as 1 for true and 0 for false.
 */
package com.elrilia.nextlauncher.widget.contact.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class WidgetInitStore {	
	
	private static final String[] projection = {"ifInit"};
	
	private int widgetId;
	private Context context;
	
	public WidgetInitStore(Context context, int widgetId) {
		this.context = context;
		this.widgetId = widgetId;
	}
	
	/**
	 * Returns true only when the first matching row holds ifInit equal to 1. No row, a null cursor
	 * or any exception during the query all yield false.
	 */
	public boolean isInitialized() {
		boolean initialized = false;
		ContentResolver resolver = context.getContentResolver();
		String where = "widgetId=?";
		String[] strWidgetId = {String.valueOf(widgetId)};
		Cursor cursor = null;
		try {
			cursor = resolver.query(WidgetSettingUri.CONTENT_URI, projection, where, strWidgetId, null);
			if (cursor != null && cursor.getCount() > 0) {
				// Column 0 is ifInit because the projection holds only that column.
				cursor.moveToFirst();
				int ifInit = cursor.getInt(0);
				initialized = (ifInit == 1);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return initialized;
	}
	
	/**
	 * Reports whether any row exists for this widget, whatever its ifInit value. A query failure
	 * is logged and reported as false.
	 */
	public boolean hasWidgetRecord() {
		boolean hasRecord = false;
		Cursor cursor = null;
		ContentResolver resolver = context.getContentResolver();
		String where = "widgetId=?";
		String[] strWidgetId = {String.valueOf(widgetId)};
		
		try {
			cursor = resolver.query(WidgetSettingUri.CONTENT_URI, projection, where, strWidgetId, null);
			if (cursor != null) {
				if (cursor.getCount() > 0)  {
					hasRecord = true;
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
		return hasRecord;
	}
	
	/**
	 * Inserts without checking for an existing row. Success means the provider returned a non-null
	 * row Uri.
	 */
	public boolean insertRecord(int initState) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("widgetId", widgetId);
		values.put("ifInit", initState);
		Uri uriResult = resolver.insert(WidgetSettingUri.CONTENT_URI, values);
		return (uriResult != null);
	}
	
	/**
	 * With a row present, updates ifInit on every row for this widget and succeeds when at least
	 * one changed. Otherwise it inserts a new row, which also happens when hasWidgetRecord hit a
	 * query error.
	 */
	public boolean setInitialized(boolean ifInit) {
		boolean result = false;
		
		if (hasWidgetRecord()) {
			ContentValues values = new ContentValues();
			values.put("ifInit", ifInit? 1 : 0);
			String where = "widgetId=?";
			String[] strWidgetId = {String.valueOf(widgetId)};
			int row = context.getContentResolver().update(WidgetSettingUri.CONTENT_URI, 
					values, where, strWidgetId);
			result = (row > 0);
		} else {
			int initState = ifInit ? 1 : 0;
			result = insertRecord(initState);
		}
		return result;
	}
	
	/**
	 * Returns false only when delete throws; deleting zero rows still returns true.
	 */
	public boolean deleteRecord() {
		ContentResolver resolver = context.getContentResolver();
		boolean result = true;
		String where = "widgetId=?";
		String[] strWidgetId = {String.valueOf(widgetId)};
		try {
			resolver.delete(WidgetSettingUri.CONTENT_URI, where, strWidgetId);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
}
