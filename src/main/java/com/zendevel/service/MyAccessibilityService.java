/*
 * Performs system-wide navigation actions (home, back, recents, notification shade, lock screen,
 * screenshot), chosen by the action of an intent sent to this accessibility service. It ignores
 * accessibility events and interruptions.
 */
package com.zendevel.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

public class MyAccessibilityService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

    }

    @Override
    public void onInterrupt() {
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Requests without an intent or an action go straight to the default handling.
        if (intent == null || intent.getAction() == null) return super.onStartCommand(intent, flags, startId);
        switch (intent.getAction()) {
            case "my_action_home":
                performGlobalAction(GLOBAL_ACTION_HOME);
                break;
            case "my_action_back":
                performGlobalAction(GLOBAL_ACTION_BACK);
                break;
            case "my_action_recent":
                performGlobalAction(GLOBAL_ACTION_RECENTS);
                break;
            case "my_action_show_notification":
                performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
                break;
            case "my_action_lock_screen":
                // Lock screen and screenshot need API 28 or later. On older versions the request
                // is silently ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    performGlobalAction(GLOBAL_ACTION_LOCK_SCREEN);
                break;
            case "my_action_capture_screen":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    performGlobalAction(GLOBAL_ACTION_TAKE_SCREENSHOT);
                break;
        }
        // Unknown actions fall through the switch unhandled, and every path returns the superclass
        // result.
        return super.onStartCommand(intent, flags, startId);
    }
}
