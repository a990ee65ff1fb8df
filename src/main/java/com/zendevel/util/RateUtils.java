/*
 * Decides whether a rating prompt is due by comparing the package's first install time with now.
 */
package com.zendevel.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class RateUtils {
    /**
     * 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms.
     */
    private static final long PROMPT_AFTER_MS = 3L * 24 * 60 * 60 * 1000;

    /**
     * Due once the app was first installed at least 3 days ago.
     */
    public static boolean shouldPromptRate(Context context) {
        try {
            long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            return System.currentTimeMillis() - installed >= PROMPT_AFTER_MS;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, no prompt is shown.
            return false;
        }
    }
}
