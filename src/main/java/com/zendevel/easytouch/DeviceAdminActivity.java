/*
 * A trampoline with no content view: onCreate at once launches the system screen that asks to
 * activate EasyTouchDeviceAdminReceiver, and onActivityResult closes the activity whatever the
 * user answered. The result code is never examined here.
 */
package com.zendevel.easytouch;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.zendevel.service.EasyTouchDeviceAdminReceiver;

import researchcenter.newversion.zendevel.easytouch.R;

/**
 * Asks the system to make this app a device admin, then finishes whatever the answer.
 */
public class DeviceAdminActivity extends Activity {
    private static final int REQUEST_DEVICE_ADMIN = 3001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(this, EasyTouchDeviceAdminReceiver.class));
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.str_device_admin_explanation));
        // The request code only tags the request; onActivityResult does not compare it.
        startActivityForResult(intent, REQUEST_DEVICE_ADMIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes for any request code and any result, including a cancel.
        finish();
    }
}
