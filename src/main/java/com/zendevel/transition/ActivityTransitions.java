/*
 * Applies the app's slide animations to an activity change; each call must come right after
 * startActivity or finish to take effect.
 */
package com.zendevel.transition;

import android.app.Activity;

import researchcenter.newversion.zendevel.easytouch.R;

public class ActivityTransitions
{
    public static void slideIn(Activity activity)
    {
        activity.overridePendingTransition(R.anim.slide_in, R.anim.notrans_activity);
    }

    public static void slideOut(Activity activity)
    {
        // 0 means no animation for the incoming screen.
        activity.overridePendingTransition(0, R.anim.slide_out);
    }
}
