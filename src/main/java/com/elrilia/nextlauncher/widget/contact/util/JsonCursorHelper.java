/*
 * Converts between cursor rows and JSON. cursorToJson reads each row into an object using the
 * given column keys and types, and insertJsonArray writes each JSON object back as a row through a
 * ContentResolver. keys and types are parallel arrays read at the same index, so types needs at
 * least keys.length entries.
 */
package com.elrilia.nextlauncher.widget.contact.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonCursorHelper {

    /**
     * Returns null for a null cursor or when a put fails, an empty array for a cursor with no
     * rows, and otherwise one object per row in cursor order. A non-null cursor is always closed
     * in finally, so callers must not reuse it.
     */
    public static JSONArray cursorToJson(Cursor cur, String[] keys, 
            ColumnType[] types) {
        JSONArray jsonArray = null;
        if (cur != null) {
            jsonArray = new JSONArray();
            try {
                if (cur != null) {
                    if (cur.getCount() > 0) {
                        cur.moveToFirst();
                        while (!cur.isAfterLast()) {
                            JSONObject obj = new JSONObject();
                            for (int i = 0; i < keys.length; i++) {
                                String key = keys[i];
                                ColumnType type = types[i];
                                // TYPE_DATETIME is read as a string, like TYPE_STRING;
                                // TYPE_BOOLEAN falls to default, so its key is left out of the
                                // object.
                                switch (type) {
                                case TYPE_INTEGER:
                                    obj.put(key, cur.getInt(cur.getColumnIndex(key)));
                                    break;

                                case TYPE_LONG:
                                    obj.put(key, cur.getLong(cur.getColumnIndex(key)));
                                    break;

                                case TYPE_DOUBLE:
                                    obj.put(key, cur.getDouble(cur.getColumnIndex(key)));
                                    break;

                                case TYPE_STRING:
                                case TYPE_DATETIME:
                                    obj.put(key, cur.getString(cur.getColumnIndex(key)));
                                    break;

                                default:
                                    break;
                                }
                            }
                            jsonArray.put(obj);
                            cur.moveToNext();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                jsonArray = null;
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }
        return jsonArray;
    }
    
    /**
     * Inserts one row per array element. Missing numeric values become 0 and missing strings
     * become null. Every row gets fixedKey set to fixedValue.
     */
    public static void insertJsonArray(ContentResolver resolver, Uri uri, JSONArray jsonArray, String[] keys, 
            ColumnType[] types, String fixedKey, int fixedValue) {
        if (jsonArray != null) {
            // A single ContentValues is reused for every row. Each typed key except TYPE_BOOLEAN
            // is rewritten on every row, so its values come from the current object.
            ContentValues cv = new ContentValues();
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        for (int j = 0; j < keys.length; j++) {
                            String key = keys[j];
                            ColumnType type = types[j];
                            switch (type) {
                            case TYPE_INTEGER:
                                // optInt also converts a numeric string such as "12" to 12, and
                                // falls back to 0 for a value that is not a number.
                                cv.put(key, obj.optInt(key, 0));
                                break;

                            case TYPE_LONG:
                                cv.put(key, obj.optLong(key, 0));
                                break;

                            case TYPE_DOUBLE:
                                cv.put(key, obj.optDouble(key, 0));
                                break;

                            case TYPE_STRING:
                            case TYPE_DATETIME:
                                cv.put(key, obj.optString(key, null));
                                break;

                            default:
                                break;
                            }
                        }
                        // Put after the typed keys, so it overrides a JSON key of the same name.
                        cv.put(fixedKey, fixedValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Each row is a separate insert, so rows inserted before a failure stay in
                    // place; the outer catch ends the loop at the first exception from insert.
                    resolver.insert(uri, cv);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
