package com.zendevel.service;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin component that ScreenLocker needs for lockNow.
 */
public class EasyTouchDeviceAdminReceiver extends DeviceAdminReceiver {
}
