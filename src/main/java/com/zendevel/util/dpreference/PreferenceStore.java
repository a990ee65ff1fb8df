/*
 * Key-value contract for preferences, with typed getters that take a default, matching setters for
 * strings, booleans, ints, floats and longs, a presence check and removal.
 */
package com.zendevel.util.dpreference;

interface PreferenceStore {

    boolean contains(String key);

    String getString(String key, String defaultValue);

    void putString(String key, String value);

    boolean getBoolean(String key, boolean defaultValue);

    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    int getInt(String key, int defaultValue);

    void putFloat(String key, float value);

    float getFloat(String key, float defaultValue);

    void putLong(String key, long value);

    long getLong(String key, long defaultValue);

    void remove(String key);
}
