/*
 * Closes a cursor when there is one, so callers skip the null check.
 */
package com.zendevel.util.dpreference;

import android.database.Cursor;

class CursorUtils {
    /**
     * Null-safe: a query that gave no cursor has nothing to close.
     */
    static void close(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
