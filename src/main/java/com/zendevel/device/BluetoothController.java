/*
 * Reports the default Bluetooth adapter's state as 1 or 0, switches it on or off, and opens the
 * system Bluetooth settings.
 */
package com.zendevel.device;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class BluetoothController
{

    private BluetoothAdapter adapter;
    private Context context;

    public BluetoothController(Context context) {
        this.context = context;
        // The adapter is fetched once here and reused by every later call.
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public void openSettings() {
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public int isEnabled() {
        if (adapter.isEnabled()) {
            return 1;
        } else {
            return 0;
        }
    }

    public void setEnabled(int enable) {
        // Only 0 disables; any other value, for example 2, enables the adapter.
        if (enable == 0) {
            adapter.disable();
        } else {
            adapter.enable();
        }
    }
}
