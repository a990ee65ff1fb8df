/*
 * Null-tolerant wrappers around ProviderPreferences. When the preferences object is null, getters
 * return the supplied default and setters do nothing. Setters also swallow any exception thrown
 * while writing, while getters let exceptions reach the caller.
 */
package com.zendevel.util;

import com.zendevel.util.dpreference.ProviderPreferences;

public class PrefUtils {

    public static int getIntPref(ProviderPreferences preferences , String key, int def) {
        if (preferences != null) {
            return preferences.getPrefInt(key, def);
        }
        return def;
    }

    public static void setIntPref(ProviderPreferences preferences, String key, int value) {
        if (preferences != null) {
            // A failed write is dropped without notice, so the old value, if any, stays.
            try {
                preferences.setPrefInt(key, value);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public static void setStringPref(ProviderPreferences preferences, String key, String value) {
        if (preferences != null) {
            try {
                preferences.setPrefString(key, value);
            } catch (Exception e) {
                // ignore
            }
        }
    }


    public static String getStringPref(ProviderPreferences preferences, String key, String def) {
        if (preferences != null) {
            return preferences.getPrefString(key, def);
        }
        return def;
    }

    public static void setBooleanPref(ProviderPreferences preferences, String key, boolean value){
        if (preferences != null) {
            try {
                preferences.setPrefBoolean(key, value);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public static boolean getBooleanPref(ProviderPreferences preferences, String key, boolean def){
        if (preferences != null) {
            return preferences.getPrefBoolean(key, def);
        }
        return def;
    }
}
