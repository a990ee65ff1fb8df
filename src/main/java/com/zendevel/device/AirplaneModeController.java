/*
 * Reads whether airplane mode is on and opens the system airplane-mode settings screen; it never
 * changes the mode itself.
 */
package com.zendevel.device;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class AirplaneModeController
{

    private Context context;

    public AirplaneModeController(Context context)
    {
        this.context = context;
    }

    public void openSettings()
    {
        Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
        // NEW_TASK lets the screen start from a non-activity context such as a service.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public boolean isEnabled() {
        // A missing value defaults to 0, so an absent setting reads as off.
        return Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }
}
