/*
 * Locks the screen through DevicePolicyManager once this app is an active device administrator,
 * and otherwise opens DeviceAdminActivity so the user can grant that role. lockOrRequestAdmin is
 * the entry point and must run before lockScreen, because it is what fills policyManager and
 * adminComponent. Both are looked up again on every call.
 */
package com.zendevel.device;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zendevel.easytouch.DeviceAdminActivity;
import com.zendevel.service.EasyTouchDeviceAdminReceiver;

public class ScreenLocker
{
    private DevicePolicyManager policyManager;
    private ComponentName adminComponent;
    private Context context;

    public ScreenLocker(Context context)
    {
        this.context = context;
    }

    private void lockScreen() {
        // On Ice Cream Sandwich and later, a keyguard lock tied to this package is disabled before
        // lockNow and re-enabled after it. Older versions call lockNow alone.
        KeyguardManager.KeyguardLock keyguardLock = ((KeyguardManager) this.context.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock(this.context.getPackageName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (keyguardLock != null) {
                keyguardLock.disableKeyguard();
                this.policyManager.lockNow();
            }
            this.policyManager.lockNow();
            if (keyguardLock != null) {
                keyguardLock.reenableKeyguard();
                return;
            }
            return;
        }
        this.policyManager.lockNow();
    }

    public void lockOrRequestAdmin() {
        this.policyManager = (DevicePolicyManager) this.context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        this.adminComponent = new ComponentName(this.context, EasyTouchDeviceAdminReceiver.class);
        // The check uses the receiver component built just above. lockNow is permitted only for an
        // active device administrator, so without this branch the lock call would fail.
        if (this.policyManager.isAdminActive(this.adminComponent)) {
            lockScreen();
        } else {
            // Device admin is not granted yet: ask the user for it
            Intent intent = new Intent(this.context, DeviceAdminActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
        }
    }
}
