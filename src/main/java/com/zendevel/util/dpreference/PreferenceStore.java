package com.zendevel.util.dpreference;

/**
 * Typed key-value operations. SharedPreferenceStore implements them on one named SharedPreferences
 * file per instance.
 */
interface PreferenceStore {

    boolean contains2(String key);

    String getString2(String key, String defaultValue);

    void putString2(String key, String value);

    boolean getBoolean2(String key, boolean defaultValue);

    void putBoolean2(String key, boolean value);

    void putInt2(String key, int value);

    int getInt2(String key, int defaultValue);

    void putFloat2(String key, float value);

    float getFloat2(String key, float defaultValue);

    void putLong2(String key, long value);

    long getLong2(String key, long defaultValue);

    void remove2(String key);
}
