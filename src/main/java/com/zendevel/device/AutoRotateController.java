/*
 * Reads and writes the system accelerometer-rotation setting, where 1 means auto-rotate is on and
 * 0 means off.
 */
package com.zendevel.device;

import android.content.Context;
import android.provider.Settings;

public class AutoRotateController
{
    private Context context;

    public AutoRotateController(Context context)
    {
        this.context = context;
    }

    public int getAutoRotate() {
        try {
            return Settings.System.getInt(this.context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void setAutoRotate(int mode) {
        Settings.System.putInt(this.context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, mode);
    }

}
