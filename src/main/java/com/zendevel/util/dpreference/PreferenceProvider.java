/*
 * Lets any process read and write SharedPreferenceStore entries through a URI naming the store,
 * key and type. buildUri makes the URI that query and update split by path segment; every request
 * opens its store by name, so the provider keeps no state. Reads return a one-column cursor, and
 * writes report one row changed for a known type.
 */
package com.zendevel.util.dpreference;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Serves one preference key per URI, content://AUTHORITY/prefName/key/type, so that every process
 * reads and writes the same SharedPreferences file. Type codes: 1 boolean, 2 string, 3 int.
 */
public class PreferenceProvider extends ContentProvider {
    private static final String AUTHORITY = "researchcenter.newversion.zendevel.easytouch.preference";

    public static Uri buildUri(String prefName, String key, int type) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY)
                .appendPath(prefName).appendPath(key).appendPath(String.valueOf(type)).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * One row with column "value" when the key is stored; no row otherwise, so callers keep their
     * default. Booleans are given as 1 or 0.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SharedPreferenceStore store = storeFor(uri);
        String key = uri.getPathSegments().get(1);
        MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
        // An unknown type code also gives an empty cursor, even when the key is stored.
        if (store.contains(key)) {
            switch (typeOf(uri)) {
                case 1:
                    cursor.addRow(new Object[]{store.getBoolean(key, false) ? 1 : 0});
                    break;
                case 2:
                    cursor.addRow(new Object[]{store.getString(key, null)});
                    break;
                case 3:
                    cursor.addRow(new Object[]{store.getInt(key, 0)});
                    break;
            }
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Writes take the value under the column name "value", the same one query returns.
        SharedPreferenceStore store = storeFor(uri);
        String key = uri.getPathSegments().get(1);
        switch (typeOf(uri)) {
            case 1:
                store.putBoolean(key, values.getAsBoolean("value"));
                return 1;
            case 2:
                store.putString(key, values.getAsString("value"));
                return 1;
            case 3:
                store.putInt(key, values.getAsInteger("value"));
                return 1;
        }
        // 0 rows changed for an unknown type code; nothing is written.
        return 0;
    }

    private SharedPreferenceStore storeFor(Uri uri) {
        return new SharedPreferenceStore(getContext(), uri.getPathSegments().get(0));
    }

    private static int typeOf(Uri uri) {
        // A non-numeric type segment throws NumberFormatException.
        return Integer.parseInt(uri.getPathSegments().get(2));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Only query and update are served; insert, delete and getType do nothing.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
