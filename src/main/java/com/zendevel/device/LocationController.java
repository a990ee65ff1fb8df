/*
 * Reports whether the GPS location provider is on and opens the system location settings screen.
 */
package com.zendevel.device;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

public class LocationController
{
    private Context context;
    private LocationManager locationManager;

    public LocationController(Context context)
    {
        this.context = context;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void openSettings()
    {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NEW_TASK lets the settings screen start from a non-activity context.
        this.context.startActivity(intent);
    }

    public int isGpsEnabled() {
        // Only the GPS provider is checked, so network-based location alone still reads as 0.
        return this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? 1 : 0;
    }

}
