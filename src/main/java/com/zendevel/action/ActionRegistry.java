/*
 * Keeps one shared AppEntry for each built-in action, each with a fixed numeric id, an English
 * name and an icon string resource, and builds the ordered lists a chooser can show. Every field
 * is created when the class is first loaded, so EasyTouchApplication.getInstance() must already
 * return the application by then. applyLabels rewrites the titles on those same shared objects
 * from localized resources, and both list builders call it first. labelFor maps an id back to its
 * localized label without reading or changing the entries.
 */
package com.zendevel.action;

import android.content.Context;

import com.zendevel.datamodel.AppEntry;
import com.zendevel.easytouch.EasyTouchApplication;

import java.util.ArrayList;

import researchcenter.newversion.zendevel.easytouch.R;

public class ActionRegistry {
    /**
     * Id -1 marks the empty choice. It is put into neither list, which use a null slot at index 0
     * instead, and labelFor returns an empty string for it.
     */
    public static AppEntry none = new AppEntry(-1, "None", EasyTouchApplication.getInstance().getString(R.string.str_action_none));

    /**
     * labelFor matches on these exact ids: 999 here, 1000 and 1020 to 1025 for navigation and
     * system actions, and 1001 to 1016 for device controls. Changing an id here means changing its
     * case there too, or its label becomes an empty string.
     */
    public static AppEntry openMenu = new AppEntry(999, "Open Menu", EasyTouchApplication.getInstance().getString(R.string.ic_open_menu));
    public static AppEntry home = new AppEntry(1000, "Home", EasyTouchApplication.getInstance().getString(R.string.ic_home_white_popup));
    public static AppEntry back = new AppEntry(1020, "Back", EasyTouchApplication.getInstance().getString(R.string.ic_setting_device_back));
    public static AppEntry recent = new AppEntry(1021, "Recent", EasyTouchApplication.getInstance().getString(R.string.ic_setting_device_recent));
    public static AppEntry screenshot = new AppEntry(1022, "ScreenShot", EasyTouchApplication.getInstance().getString(R.string.ic_action_screenshot));
    public static AppEntry recorder = new AppEntry(1023, "Recorder", EasyTouchApplication.getInstance().getString(R.string.ic_action_record));
    public static AppEntry notification = new AppEntry(1024, "Notification", EasyTouchApplication.getInstance().getString(R.string.ic_action_show_notification));
    public static AppEntry settings = new AppEntry(1025, "Settings", EasyTouchApplication.getInstance().getString(R.string.ic_action_settings));

    public static AppEntry favor = new AppEntry(1003, "Favor", EasyTouchApplication.getInstance().getString(R.string.ic_star_white));
    public static AppEntry lock = new AppEntry(1002, "Lock", EasyTouchApplication.getInstance().getString(R.string.ic_screen_lock_portrait_white_popup));
    /**
     * Location, Wi-Fi, airplane, Bluetooth, auto-rotate, flashlight and sound mode pass a trailing
     * integer straight to AppEntry. The other entries use the shorter constructor without it.
     */
    public static AppEntry location = new AppEntry(1004, "Location", EasyTouchApplication.getInstance().getString(R.string.location_list), 1);
    public static AppEntry wifi = new AppEntry(1005, "Wi-Fi", EasyTouchApplication.getInstance().getString(R.string.wifi_list), 1);
    public static AppEntry airplane = new AppEntry(1006, "Airplane", EasyTouchApplication.getInstance().getString(R.string.airplane_list), 1);
    public static AppEntry bluetooth = new AppEntry(1007, "Bluetooth", EasyTouchApplication.getInstance().getString(R.string.bluetooth_list), 1);
    public static AppEntry autoRotate = new AppEntry(1008, "Auto Rotate", EasyTouchApplication.getInstance().getString(R.string.rote_list), 1);
    public static AppEntry boost = new AppEntry(1009, "Boost", EasyTouchApplication.getInstance().getString(R.string.ic_clear_ram_popup));
    public static AppEntry flashlight = new AppEntry(1010, "Flashlight", EasyTouchApplication.getInstance().getString(R.string.flashlight_list), 0);
    /**
     * backIconAlt and backIcon share one icon resource and an empty name but keep the distinct ids
     * 1011 and 1014. Neither appears in the lists below, and applyLabels gives neither a title.
     */
    public static AppEntry backIconAlt = new AppEntry(1011, "", EasyTouchApplication.getInstance().getString(R.string.ic_back_new));
    public static AppEntry soundMode = new AppEntry(1012, "Sound Mode", EasyTouchApplication.getInstance().getString(R.string.sound_mode_list), 2);
    public static AppEntry add = new AppEntry(1013, "", EasyTouchApplication.getInstance().getString(R.string.action_add));
    public static AppEntry backIcon = new AppEntry(1014, "", EasyTouchApplication.getInstance().getString(R.string.ic_back_new));
    public static AppEntry volumeUp = new AppEntry(1015, "Volume Up", EasyTouchApplication.getInstance().getString(R.string.ic_volume_up_white));
    public static AppEntry volumeDown = new AppEntry(1016, "Volume Down", EasyTouchApplication.getInstance().getString(R.string.ic_volume_down_white));

    public static AppEntry device = new AppEntry(1001, "Device", EasyTouchApplication.getInstance().getString(R.string.ic_device));


    /**
     * Sets titles on the shared static entries, so every list or holder that already references
     * them sees the new text. Calling it again after a locale change refreshes them. none, add,
     * backIcon and backIconAlt keep the text they were built with.
     */
    public static void applyLabels() {
        openMenu.setTitle(EasyTouchApplication.getInstance().getString(R.string.str_action_open_panel));

        airplane.setTitle(EasyTouchApplication.getInstance().getString(R.string.str_action_airplane));
        bluetooth.setTitle(EasyTouchApplication.getInstance().getString(R.string.str_action_bluetooth));
        boost.setTitle(EasyTouchApplication.getInstance().getString(R.string.str_action_clean));
        favor.setTitle(EasyTouchApplication.getInstance().getString(R.string.str_action_favor));
        flashlight.setTitle(EasyTouchApplication.getInstance().getString(R.string.str_action_flashlight));
        home.setTitle(EasyTouchApplication.getInstance().getString(R.string.str_action_home));
        location.setTitle(EasyTouchApplication.getInstance().getString(R.string.str_action_location));
        lock.setTitle(EasyTouchApplication.getInstance().getString(R.string.str_action_lock));
        autoRotate.setTitle(EasyTouchApplication.getInstance().getString(R.string.str_action_rote));
        device.setTitle(EasyTouchApplication.getInstance().getString(R.string.str_action_device));
        soundMode.setTitle(EasyTouchApplication.getInstance().getString(R.string.str_action_sound_mode));
        volumeDown.setTitle(EasyTouchApplication.getInstance().getString(R.string.str_action_volume_down));
        volumeUp.setTitle(EasyTouchApplication.getInstance().getString(R.string.str_action_volume_up));
        wifi.setTitle(EasyTouchApplication.getInstance().getString(R.string.str_action_wifi));
        back.setTitle(EasyTouchApplication.getInstance().getString(R.string.str_action_back));
        recent.setTitle(EasyTouchApplication.getInstance().getString(R.string.str_action_recent));
        screenshot.setTitle(EasyTouchApplication.getInstance().getString(R.string.str_action_screenshot));
        recorder.setTitle(EasyTouchApplication.getInstance().getString(R.string.str_action_screen_recording));
        notification.setTitle(EasyTouchApplication.getInstance().getString(R.string.str_action_notification));
        settings.setTitle(EasyTouchApplication.getInstance().getString(R.string.str_setting));
    }

    /**
     * Chooses the label from the entry's id, not its current title, so the result follows the
     * given context's resources even if applyLabels has never run. action must be non-null because
     * its id is read at once. Example: home has id 1000, so the 1000 case returns str_action_home.
     */
    public static String labelFor(Context activity, AppEntry action) {
        // A null context falls back to the application instance, so callers without an activity
        // can still get a label.
        if (activity == null) {
            activity = EasyTouchApplication.getInstance();
        }
        switch (action.getAppId()) {
            case 1000:
                return activity.getString(R.string.str_action_home);
            case 1001:
                return activity.getString(R.string.str_action_device);
            case 1002:
                return activity.getString(R.string.str_action_lock);
            case 1003:
                return activity.getString(R.string.str_action_favor);
            case 1004:
                return activity.getString(R.string.str_action_location);
            case 1005:
                return activity.getString(R.string.str_action_wifi);
            case 1006:
                return activity.getString(R.string.str_action_airplane);
            case 1007:
                return activity.getString(R.string.str_action_bluetooth);
            case 1008:
                return activity.getString(R.string.str_action_rote);
            case 1009:
                return activity.getString(R.string.str_action_clean);
            case 1010:
                return activity.getString(R.string.str_action_flashlight);
            case 1012:
                return activity.getString(R.string.str_action_sound_mode);
            case 1015:
                return activity.getString(R.string.str_action_volume_up);
            case 1016:
                return activity.getString(R.string.str_action_volume_down);
            case 1020:
                return activity.getString(R.string.str_action_back);
            case 1021:
                return activity.getString(R.string.str_action_recent);
            case 1022:
                return activity.getString(R.string.str_action_screenshot);
            case 1023:
                return activity.getString(R.string.str_action_screen_recording);
            case 1024:
                return activity.getString(R.string.str_action_notification);
            case 1025:
                return activity.getString(R.string.str_setting);
        }
        // Ids with no case fall through to an empty string rather than null. These include -1 for
        // none, 999 for openMenu, and 1011, 1013 and 1014.
        return "";
    }

    public static ArrayList<AppEntry> allActions() {
        // Titles are refreshed first so the returned entries carry the current localized text.
        applyLabels();
        // Each call returns a new list, but its elements are the same shared static entries, so
        // changing one entry shows in every list.
        ArrayList<AppEntry> apps = new ArrayList<>();
        // Index 0 is null and stands for no action, so callers must handle it, and real actions
        // start at index 1. The finished list has 21 slots: the null, seven navigation and system
        // actions, then thirteen device controls.
        apps.add(null);

        apps.add(home);
        apps.add(back);
        apps.add(recent);
        apps.add(notification);
        apps.add(screenshot);
        apps.add(recorder);
        apps.add(settings);

        apps.add(device);
        apps.add(lock);
        apps.add(favor);
        apps.add(location);
        apps.add(wifi);
        apps.add(airplane);
        apps.add(bluetooth);
        apps.add(autoRotate);
        apps.add(boost);
        apps.add(flashlight);
        apps.add(soundMode);
        apps.add(volumeUp);
        apps.add(volumeDown);

        return apps;
    }

    public static ArrayList<AppEntry> shortcutActions() {
        applyLabels();
        ArrayList<AppEntry> apps = new ArrayList<>();
        // Same null slot at index 0. This shorter list of 12 slots adds openMenu first and keeps
        // only lock, boost and flashlight from the device controls.
        apps.add(null);

        apps.add(openMenu);
        apps.add(home);
        apps.add(back);
        apps.add(recent);
        apps.add(notification);
        apps.add(screenshot);
        apps.add(recorder);
        apps.add(settings);

        apps.add(lock);
        apps.add(boost);
        apps.add(flashlight);

        return apps;
    }
}
