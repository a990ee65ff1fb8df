/*
 * Reads and writes single typed preference values through the app's ContentResolver, addressing
 * each value by a URI that PreferenceProvider.buildUri builds from the preference file name, the
 * key and a type code. A read queries that URI and takes column "value" from the first row,
 * keeping the caller's default when there is no cursor or no row. A write sends an update carrying
 * both "key" and "value". Each type's read and write share one code: 2 for strings, 3 for ints and
 * 1 for booleans.
 */
package com.zendevel.util.dpreference;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

class PreferenceProviderClient {

    public static String queryString(Context context, String prefName, String key, String dft) {
        Uri uri = PreferenceProvider.buildUri(prefName, key, 2);
        // ContentResolver.query may return null; the check below then keeps the default.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        String value = dft;
        if (cursor != null && cursor.moveToFirst()) {
            value = cursor.getString(cursor.getColumnIndex("value"));
        }
        // Reached whether the cursor is null, empty or read, so it runs before every return.
        CursorUtils.close(cursor);
        return value;
    }

    public static int queryInt(Context context, String prefName, String key, int dft) {
        Uri uri = PreferenceProvider.buildUri(prefName, key, 3);
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        int value = dft;
        if (cursor != null && cursor.moveToFirst()) {
            value = cursor.getInt(cursor.getColumnIndex("value"));
        }
        CursorUtils.close(cursor);
        return value;
    }

    public static boolean queryBoolean(Context context, String prefName, String key, boolean dft) {
        Uri uri = PreferenceProvider.buildUri(prefName, key, 1);
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        // booleans are read back as 1 / 0
        int value = dft ? 1 : 0;
        if (cursor != null && cursor.moveToFirst()) {
            value = cursor.getInt(cursor.getColumnIndex("value"));
        }
        CursorUtils.close(cursor);
        // Any stored int other than 1 reads as false, so a stored 2 returns false.
        return value == 1;
    }

    public static void updateString(Context context, String prefName, String key, String value) {
        Uri uri = PreferenceProvider.buildUri(prefName, key, 2);
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // No selection is passed, so only the URI and the values identify the entry being changed.
        context.getContentResolver().update(uri, values, null, null);
    }

    public static void updateBoolean(Context context, String prefName, String key, boolean value) {
        Uri uri = PreferenceProvider.buildUri(prefName, key, 1);
        ContentValues values = new ContentValues();
        values.put("key", key);
        // Put as a Boolean object, while queryBoolean reads the value back with getInt.
        values.put("value", value);
        context.getContentResolver().update(uri, values, null, null);
    }

    public static void updateInt(Context context, String prefName, String key, int value) {
        Uri uri = PreferenceProvider.buildUri(prefName, key, 3);
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        context.getContentResolver().update(uri, values, null, null);
    }
}
