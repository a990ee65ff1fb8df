/*
 * Reports Wi-Fi state through WifiManager as 1 or 0, switches it on or off, and opens the system
 * Wi-Fi settings.
 */
package com.zendevel.device;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

public class WifiController
{
    private Context context;
    private WifiManager wifiManager;

    public WifiController(Context context) {
        this.context = context;
        // WifiManager is looked up from the application context rather than the given one.
        this.wifiManager = (WifiManager) this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void openSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }

    public int isEnabled() {
        return this.wifiManager.isWifiEnabled() ? 1 : 0;
    }

    public void setEnabled(int enable) {
        // 0 turns Wi-Fi off; any other value turns it on.
        if (enable == 0) {
            this.wifiManager.setWifiEnabled(false);
        } else {
            this.wifiManager.setWifiEnabled(true);
        }
    }
}
