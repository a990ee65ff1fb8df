/*
 * Implements PreferenceStore directly on the SharedPreferences file named prefName, opened in
 * private mode. No handle is kept: every method asks the Context for the file again. Each write
 * opens an editor, changes one entry and calls apply(), which updates the in-memory copy at once
 * and saves to disk in the background. Getters return the given default when the key is absent.
 */
package com.zendevel.util.dpreference;

import android.content.Context;

class SharedPreferenceStore implements PreferenceStore {
    /**
     * Kept for the object's lifetime; every method resolves the preferences file through it.
     */
    private Context context;
    private String prefName;

    public SharedPreferenceStore(Context context, String prefName) {
        this.context = context;
        this.prefName = prefName;
    }

    @Override
    public String getString(String key, String defaultValue) {
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // instead of returning the default, and the same holds for every getter here.
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
                .getString(key, defaultValue);
    }

    @Override
    public void putString(String key, String value) {
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
                .edit()
                .putString(key, value)
                .apply();
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
                .getBoolean(key, defaultValue);
    }

    @Override
    public boolean contains(String key) {
        // True even when the stored value is of a type other than the one a caller will ask for.
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
                .contains(key);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(key, value)
                .apply();
    }

    @Override
    public void putInt(String key, int value) {
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
                .edit()
                .putInt(key, value)
                .apply();
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
                .getInt(key, defaultValue);
    }

    @Override
    public void putFloat(String key, float value) {
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
                .edit()
                .putFloat(key, value)
                .apply();
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
                .getFloat(key, defaultValue);
    }

    @Override
    public void putLong(String key, long value) {
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
                .edit()
                .putLong(key, value)
                .apply();
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
                .getLong(key, defaultValue);
    }

    @Override
    public void remove(String key) {
        // Removing an absent key leaves the file unchanged, and later getters for that key return
        // their defaults.
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
                .edit()
                .remove(key)
                .apply();
    }
}
