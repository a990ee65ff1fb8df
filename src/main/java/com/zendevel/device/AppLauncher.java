/*
 * Starts another installed app by package name through the package manager's launch intent.
 */
package com.zendevel.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class AppLauncher
{
    Context context;
    PackageManager packageManager;


    public AppLauncher(Context context)
    {
        this.context = context;
        this.packageManager = this.context.getPackageManager();
    }


    public boolean launchApp(String packageName) {
        Intent launchIntent = this.packageManager.getLaunchIntentForPackage(packageName);
        boolean success = false;
        // A package that is not installed or has no launcher activity gives a null intent, and the
        // method returns false with no message. Only a failure inside startActivity shows the Not
        // found toast.
        if (launchIntent != null) {
            try {
                this.context.startActivity(launchIntent);
                success = true;
            } catch (Exception e) {
                Toast.makeText(this.context, "Not found", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return success;
    }

}
