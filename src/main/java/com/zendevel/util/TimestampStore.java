/*
 * Stores the current time under a key and reports whether at least 30 seconds have passed since it
 * was saved. Both methods lazily open the same private SharedPreferences file and cache it, along
 * with its editor, in static fields, so the first caller's context picks the file.
 */
package com.zendevel.util;

import android.content.Context;
import android.content.SharedPreferences;

public class TimestampStore {
    private static SharedPreferences prefs = null;
    private static SharedPreferences.Editor editor = null;

    public static void saveTimestamp(Context context, String key) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("my_super_boost_preferences", Context.MODE_PRIVATE);
        }

        long time = System.currentTimeMillis();

        if (editor == null) {
            editor = prefs.edit();
        }

        editor.putLong(key, time);
        // commit writes synchronously, so a following hasIntervalElapsed sees the new value.
        editor.commit();
    }

    public static boolean hasIntervalElapsed(Context context, String key) {
        long invalid = System.currentTimeMillis();

        if (prefs == null) {
            prefs = context.getSharedPreferences("my_super_boost_preferences", Context.MODE_PRIVATE);
        }

        if (prefs != null) {
            long time = prefs.getLong(key, invalid);

            // A missing key returns the current time as its default, so a key never saved counts
            // as elapsed.
            if (time == invalid) {
                return true;
            }

            long elapsed = invalid - time;
            // 30 * 1000 ms is 30 s; e.g. saved at t and checked at t + 29999 gives false, while t
            // + 30000 gives true.
            return elapsed >= 30 * 1000;
        }
        return true;
    }
}
