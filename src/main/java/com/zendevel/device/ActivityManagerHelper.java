/*
 * Holds a context and looks up the system ActivityManager for it once, at construction.
 */
package com.zendevel.device;

import android.app.ActivityManager;
import android.content.Context;

public class ActivityManagerHelper
{
    private Context context;
    private ActivityManager activityManager;

    public ActivityManagerHelper(Context context)
    {
        this.context = context;
        activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    }

}
