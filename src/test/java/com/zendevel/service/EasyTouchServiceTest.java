/*
 * Robolectric tests that drive the floating-button service from end to end. Each test starts the
 * main activity, changes settings through its rows and dialogs, and starts the service through
 * AppFlow. It then feeds synthetic touches to the button and taps panel entries, checking the
 * window views, started intents and system state that follow. The helpers share the main and
 * service fields, so any setting a test wants in effect at creation is made before start().
 * Simulated time moves only through idle(), and the application shadow's queues of started
 * activities and services are cleared first, so a check sees only what its own tap caused.
 */
package com.zendevel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.camera2.CameraManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.zendevel.AppFlow;
import com.zendevel.action.ActionRegistry;
import com.zendevel.datamodel.AppEntry;
import com.zendevel.datamodel.AppInfo;
import com.zendevel.dialog.CountDownDialog;
import com.zendevel.easytouch.BoostActivity;
import com.zendevel.easytouch.DeviceAdminActivity;
import com.zendevel.easytouch.EasyTouchApplication;
import com.zendevel.easytouch.MainActivity;
import com.zendevel.easytouch.PanelSettingActivity;
import com.zendevel.easytouch.RequestMediaProjectionActivity;
import com.zendevel.easytouch.RequestPermissionActivity;
import com.zendevel.widget.ControlCenterSettingItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import researchcenter.newversion.zendevel.easytouch.R;

/**
 * The runner gives each test a simulated Android environment in which system services are shadows
 * whose state the tests set and read directly.
 */
@RunWith(RobolectricTestRunner.class)
public class EasyTouchServiceTest {
    /**
     * Action carried by the intent that stops recording; the last test expects both the long-press
     * Recorder action and a plain tap to send it while recording.
     */
    private static final String STOP = "researchcenter.newversion.zendevel.easytouch.stop_recorder";
    /**
     * Its shadow records started activities and services, and its window manager shadow records
     * added views.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set before every test, so settings rows can be clicked before the service exists.
     */
    private MainActivity main;
    /**
     * Null until start() runs; every helper reading button, buttonParams or panel needs it.
     */
    private EasyTouchService service;

    @Before
    public void startApp() {
        // Each test begins with the main activity up, since the settings rows and the enable
        // switch live in it.
        main = AppFlow.startMain();
    }

    private void start() {
        // Callers set preferences and system state first, because the checks read what the new
        // service shows from the start.
        service = AppFlow.startService(main);
    }

    private List<View> views() {
        // Every view added through the window manager, used to check that the button and panel are
        // attached or removed.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward and runs the tasks that fall due, so posted delays
        // fire only here, such as the long-press timeout, the tap wait, the edge-settle motion and
        // the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void touch(int action, long time, float x, float y) {
        // Down time and event time are both set to the given time, so a gesture's duration comes
        // only from the times the caller passes, not from real elapsed time.
        service.button.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    private void tapButton() {
        // Down and up 10 ms apart at one point, then 1000 ms of idling, so any pending tap
        // decision completes and the single-tap action has run before the caller checks.
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, 5, 5);
        touch(MotionEvent.ACTION_UP, t + 10, 5, 5);
        idle(1000);
    }

    private GridView grid() {
        // Reads from service.panel, so the panel must be open; with no panel the lookup fails.
        return service.panel.findViewById(R.id.service_panel_grid);
    }

    /**
     * Linear scan returning the first adapter position whose entry has the id, or -1; null items
     * (empty slots) are skipped. For items [1014, null, 1002], asking for 1002 returns 2.
     */
    private int find(GridView grid, int id) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            AppEntry entry = (AppEntry) grid.getAdapter().getItem(i);
            if (entry != null && entry.getAppId() == id) {
                return i;
            }
        }
        return -1;
    }

    /** Every cell is laid out inside the grid, each row below the whole row above it. */
    private static void assertAllCellsShow(GridView grid) {
        // A short idle lets a pending layout pass finish before child geometry is read.
        idle(10);
        // One child per adapter item means no cell was dropped for lack of room.
        assertEquals(grid.getAdapter().getCount(), grid.getChildCount());
        int columns = grid.getNumColumns();
        // Starts at the first cell of the second row. With 4 columns and i = 6, rowStart is 4, so
        // children 0 to 3 must all end at or above the top of child 6.
        for (int i = columns; i < grid.getChildCount(); i++) {
            int rowStart = i - i % columns;
            for (int above = rowStart - columns; above < rowStart; above++) {
                assertTrue(grid.getChildAt(i).getTop() >= grid.getChildAt(above).getBottom());
            }
        }
        // The last cell must also end within the grid's own height.
        assertTrue(grid.getChildAt(grid.getChildCount() - 1).getBottom() <= grid.getHeight());
    }

    /**
     * Taps the entry with this id in the open panel (opened by a tap when none shows), turning
     * to the second page when the first lacks it.
     */
    private void tapEntry(int id) {
        // A panel is opened only when none shows, so consecutive calls reuse the open panel.
        if (service.panel == null) {
            tapButton();
        }
        // Only one page turn is made, so the id must be on the current page or the other one.
        if (find(grid(), id) < 0) {
            service.panel.findViewById(R.id.service_panel_page).performClick();
        }
        // The position is looked up again because turning the page changed the grid's items.
        grid().performItemClick(null, find(grid(), id), 0);
        // Runs whatever the item click posted, such as closing the panel or starting an intent.
        idle(10);
    }

    private Intent activityAfter(int id) {
        // Clearing first makes getNextStartedActivity return only what this tap started, or null.
        shadowOf(app).clearNextStartedActivities();
        tapEntry(id);
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent serviceAfter(int id) {
        // Same reasoning as activityAfter, applied to the started-services queue.
        shadowOf(app).clearStartedServices();
        tapEntry(id);
        return shadowOf(app).getNextStartedService();
    }

    private static void assertTarget(Class<?> target, String action, Intent intent) {
        // Fails on a null component, so the intent must be explicit; an expected null action means
        // the intent carries none.
        assertEquals(target.getName(), intent.getComponent().getClassName());
        assertEquals(action, intent.getAction());
    }

    /**
     * Opens a gesture's action dialog from a main-screen row and picks a position; which action a
     * position means is given only by the callers' comments.
     */
    private void pick(int row, int position) {
        main.findViewById(row).performClick();
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.select_action_gv_icon)).performItemClick(null, position, 0);
    }

    @Test
    public void buttonShowsWithStoredLookAndFollowsChanges() {
        // Icon position 2 and background position 3 are stored before the service starts, and are
        // later expected as img_theme_2 and color list entry 3.
        main.findViewById(R.id.assistive_touch_setting_icon).performClick();
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.theme_activity_gv_icon)).performItemClick(null, 2, 0);
        main.findViewById(R.id.assistive_touch_setting_background).performClick();
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.theme_activity_gv_icon)).performItemClick(null, 3, 0);
        EasyTouchApplication look = EasyTouchApplication.getInstance();
        // Both at 100, the button is expected to be 80 dp wide and fully opaque, as the following
        // checks show.
        look.setButtonSize(100);
        look.setButtonAlpha(100);
        start();

        assertTrue(views().contains(service.button));
        assertEquals(R.drawable.img_theme_2, shadowOf(service.button.getDrawable()).getCreatedFromResId());
        assertEquals((int) look.getColorList()[3],
                ((GradientDrawable) service.button.getBackground()).getColor().getDefaultColor());
        assertEquals(1f, service.button.getAlpha(), 0.001);
        // Width is 80 scaled by density and truncated; at density 1.5 this gives 120 px.
        assertEquals((int) (80 * app.getResources().getDisplayMetrics().density), service.buttonParams.width);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, service.buttonParams.type);
        // A foreground notification shows the service was promoted to the foreground on start.
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // Picked again while the service runs, the start action is re-sent and restyles the button
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        // Listing the service as running in ActivityManager is the state in which the next icon
        // pick sends the start intent read further down.
        running.service = new ComponentName(app, EasyTouchService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        main.findViewById(R.id.assistive_touch_setting_icon).performClick();
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.theme_activity_gv_icon)).performItemClick(null, 4, 0);
        // The flag is set to 1 here and expected to be 0 after the start command, so handling the
        // command resets it.
        EasyTouchApplication.preferences.setPrefInt("UPDATE_DATA_WHEN_CHANGE_LOCATION", 1);
        // The window count is taken now to show that restyling reuses the existing button window
        // rather than adding one.
        int windows = views().size();
        // The intent from the pick is delivered to the same instance as a second start, with
        // startId 2.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        assertEquals(R.drawable.img_theme_4, shadowOf(service.button.getDrawable()).getCreatedFromResId());
        assertEquals(0, EasyTouchApplication.preferences.getPrefInt("UPDATE_DATA_WHEN_CHANGE_LOCATION", -1));
        assertEquals(windows, views().size());
    }

    @Test
    public void gesturesRunTheirStoredActionsAndDragSettlesAtEdge() {
        // A 1000 ms hold with the default long-press action is expected to start no activity.
        start();
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, 5, 5);
        idle(1000);
        touch(MotionEvent.ACTION_UP, t + 1000, 5, 5);
        tapButton();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNotNull(service.panel); // single tap defaults to Open Menu
        service.panel.performClick(); // a tap outside closes it
        // The panel field goes back to null once the panel is dismissed.
        assertNull(service.panel);

        pick(R.id.assistive_touch_setting_double_touch, 8);  // Settings
        pick(R.id.assistive_touch_setting_long_press, 10);   // Boost
        // Cleared so the check below sees only what the double tap started.
        shadowOf(app).clearNextStartedActivities();
        t = SystemClock.uptimeMillis();
        // Two taps 100 ms apart read as a double tap; the idle then runs its Settings action,
        // which opens MainActivity.
        touch(MotionEvent.ACTION_DOWN, t, 5, 5);
        touch(MotionEvent.ACTION_UP, t + 10, 5, 5);
        touch(MotionEvent.ACTION_DOWN, t + 100, 5, 5);
        touch(MotionEvent.ACTION_UP, t + 110, 5, 5);
        idle(1000);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        t = SystemClock.uptimeMillis();
        // A down held 1000 ms before the up reads as a long press, now set to Boost.
        touch(MotionEvent.ACTION_DOWN, t, 5, 5);
        idle(1000);
        touch(MotionEvent.ACTION_UP, t + 1000, 5, 5);
        assertEquals(BoostActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Neither gesture opened the panel, so only the single tap maps to it.
        assertNull(service.panel);

        // Dragged past the middle, the button settles at the right edge
        int width = app.getResources().getDisplayMetrics().widthPixels;
        // The move shifts the point by 100 px in y and to 70% of the screen width in x. On a 320
        // px screen x reaches 224, past the 160 middle.
        int y = service.buttonParams.y;
        t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, 5, 5);
        touch(MotionEvent.ACTION_MOVE, t + 10, width * 0.7f, 105);
        touch(MotionEvent.ACTION_UP, t + 20, width * 0.7f, 105);
        // The vertical move is applied as soon as the finger lifts, with no settling.
        assertEquals(y + 100, service.buttonParams.y);
        idle(1000);
        // The horizontal settle happens over time, so the x check waits until after the idle.
        assertEquals(width - service.buttonParams.width, service.buttonParams.x);
        // Dragged back short of the middle, it settles at the left edge
        t = SystemClock.uptimeMillis();
        // Starting at x 300 and moving left by 70% of the width leaves the point short of the
        // middle, so x settles to 0.
        touch(MotionEvent.ACTION_DOWN, t, 300, 5);
        touch(MotionEvent.ACTION_MOVE, t + 10, 300 - width * 0.7f, 5);
        touch(MotionEvent.ACTION_UP, t + 20, 300 - width * 0.7f, 5);
        idle(1000);
        assertEquals(0, service.buttonParams.x);
        // A drag is not taken as a tap, so it opens no panel.
        assertNull(service.panel);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text metrics for the cells' labels
    public void panelSettingsPagesShowInOpenMenu() {
        // Cleared so the next started activity is the one launched by the panel row.
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.assistive_touch_setting_panel).performClick();
        // The settings activity is built from the very intent the row sent.
        PanelSettingActivity settings = Robolectric.buildActivity(PanelSettingActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        idle(10);
        // Each page fragment carries a "page" argument of 0 or 1, which indexes this array; two
        // pages are expected.
        GridView[] pages = new GridView[2];
        for (Fragment fragment : settings.getSupportFragmentManager().getFragments()) {
            pages[fragment.getArguments().getInt("page")] = fragment.getView().findViewById(R.id.fragment_theme_page_grid);
        }
        pages[0].performItemClick(null, 2, 0); // a row's last slot
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.select_action_gv_icon)).performItemClick(null, 0, 0);
        pages[1].performItemClick(null, 1, 0);
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.select_action_gv_icon)).performItemClick(null, 1, 0);
        assertEquals(1013, ((AppEntry) pages[0].getAdapter().getItem(2)).getAppId()); // empty shows Add
        assertEquals(1000, ((AppEntry) pages[1].getAdapter().getItem(1)).getAppId());

        start();
        tapButton();
        // In the service panel the emptied slot shows as a null item, not the Add entry the
        // settings page shows.
        assertNull(grid().getAdapter().getItem(2));
        // Slot 1 of page 0 keeps 1020, so editing slot 2 left its neighbour alone.
        assertEquals(1020, ((AppEntry) grid().getAdapter().getItem(1)).getAppId());
        assertAllCellsShow(grid());
        // The page control swaps the grid to the second page, where the new 1000 sits after 1006.
        service.panel.findViewById(R.id.service_panel_page).performClick();
        assertEquals(1006, ((AppEntry) grid().getAdapter().getItem(0)).getAppId());
        assertEquals(1000, ((AppEntry) grid().getAdapter().getItem(1)).getAppId());
        assertTrue(views().contains(service.panel));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void panelEntriesRunTheirActions() {
        // Listing this app's accessibility service as enabled makes the home, back, recent and
        // notification entries send intents to it; the next test shows 1000 asking for permission
        // without it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + MyAccessibilityService.class.getName());
        start();
        // The action also closes the panel (checked next), so each later tapEntry reopens it.
        assertTarget(MyAccessibilityService.class, "my_action_home", serviceAfter(1000));
        assertNull(service.panel);
        assertTarget(MyAccessibilityService.class, "my_action_back", serviceAfter(1020));
        assertTarget(MyAccessibilityService.class, "my_action_recent", serviceAfter(1021));
        assertTarget(MyAccessibilityService.class, "my_action_show_notification", serviceAfter(1024));
        assertTarget(MainActivity.class, null, activityAfter(1025));
        assertTarget(BoostActivity.class, null, activityAfter(1009));
        // Location and airplane entries open the matching system settings screens rather than
        // switching the state themselves.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, activityAfter(1004).getAction());
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, activityAfter(1006).getAction());

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // WiFi starts off so the entry is seen switching it on; Bluetooth below is checked the
        // same way.
        wifi.setWifiEnabled(false);
        tapEntry(1005);
        assertTrue(wifi.isWifiEnabled());
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(false);
        tapEntry(1007);
        assertTrue(bluetooth.isEnabled());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Music volume starts at 5; 1015 raises it by one to 6, and 1016 lowers it back to 5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        tapEntry(1015);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        tapEntry(1016);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // 1001 replaces the grid with a device page whose first six entries are listed in order
        // below.
        tapEntry(1001);
        int[] device = {1014, 1002, 1008, 1012, 1015, 1016};
        for (int i = 0; i < device.length; i++) {
            assertEquals(device[i], ((AppEntry) grid().getAdapter().getItem(i)).getAppId());
        }
        assertAllCellsShow(grid());
        // With no device admin granted, the lock entry opens DeviceAdminActivity instead of
        // locking.
        assertTarget(DeviceAdminActivity.class, null, activityAfter(1002)); // lock, no admin yet
        tapEntry(1001);
        tapEntry(1014);
        // After 1014 the grid holds 1000 again, so 1014 leads back to the main panel.
        assertTrue(find(grid(), 1000) >= 0); // back to the panel
    }

    @Test
    public void missingPermissionsAreAskedForThenTheToggleActs() {
        // No accessibility service is enabled here, unlike the previous test, so 1000 asks for
        // permission.
        start();
        Intent ask = activityAfter(1000);
        assertTarget(RequestPermissionActivity.class, "INTENT_EXTRA_ACESSIBILITY_PERMISSION", ask);
        // The request is started from the service's context, outside any activity task, which
        // Android allows only with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((ask.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Its OK opens the accessibility settings with the guide over them.
        RequestPermissionActivity request = Robolectric.buildActivity(RequestPermissionActivity.class, ask).setup().get();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted by the click so both started activities are queued.
        idle(10);
        // The latest start comes first.
        Intent guide = shadowOf(request).getNextStartedActivity();
        // The guide's theme must be translucent so the settings screen stays visible beneath it.
        assertTarget(com.zendevel.easytouch.GuideOverlayActivity.class, null, guide);
        assertTrue(Robolectric.buildActivity(com.zendevel.easytouch.GuideOverlayActivity.class, guide).setup().get()
                .getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent}).getBoolean(0, false));
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(request).getNextStartedActivity().getAction());
        // The request activity finishes itself once it has sent the user on.
        assertTrue(request.isFinishing());

        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // With the write-settings app-op errored, the auto-rotate entry 1008 asks for that
        // permission instead of writing.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        assertTarget(RequestPermissionActivity.class, "INTENT_EXTRA_SETTINGS_PERMISSION", activityAfter(1008));
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Once allowed, 1008 sets accelerometer_rotation to 1, up from the 0 this test reads as
        // the default.
        tapEntry(1008);
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "accelerometer_rotation", 0));

        // Without the camera permission, the flashlight entry 1010 asks for it first.
        assertTarget(RequestPermissionActivity.class, "INTENT_EXTRA_GRANT_CAMERA_PERMISSION", activityAfter(1010));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraManager camera = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(camera).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // AsyncTask work runs inline, so the torch switch is done before the next check.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        tapEntry(1010);
        assertTrue(shadowOf(camera).getTorchMode("0"));
        // Reopening the panel reads the torch state back, so the flashlight level becomes 1.
        tapButton();
        assertEquals(1, ActionRegistry.flashlight.getLevel());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // From normal, 1012 moves the ringer to vibrate without needing notification-policy
        // access.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        tapEntry(1012);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        // The next step, to silent, needs policy access: without it a request starts and the
        // ringer stays on vibrate.
        assertTarget(RequestPermissionActivity.class, "INTENT_EXTRA_GRANT_NOTIFICATION_PERMISSION", activityAfter(1012));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        tapEntry(1012);
        // After access is granted the same entry moves the ringer on to silent.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    }

    @Test
    public void toggleLevelsFollowTheControllersEachTimeThePanelShows() {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // All states are set before the panel opens, and the levels below are read from them when
        // it shows.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowSettings.setAirplaneMode(true);
        Settings.System.putInt(app.getContentResolver(), "accelerometer_rotation", 1);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        start();
        tapButton();
        assertEquals(1, ActionRegistry.wifi.getLevel());
        assertEquals(0, ActionRegistry.bluetooth.getLevel());
        assertEquals(1, ActionRegistry.location.getLevel());
        assertEquals(1, ActionRegistry.airplane.getLevel());
        assertEquals(1, ActionRegistry.autoRotate.getLevel());
        assertEquals(0, ActionRegistry.flashlight.getLevel());
        // The sound-mode level equals the current ringer-mode constant rather than a 0 or 1 flag.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, ActionRegistry.soundMode.getLevel());
        // A cell built for the WiFi entry shows its level through the icon drawable's level.
        View wifiCell = grid().getAdapter().getView(find(grid(), 1005), null, grid());
        assertEquals(1, ((ImageView) wifiCell.findViewById(R.id.custom_button_layout_img)).getDrawable().getLevel());

        // The panel is closed, state is changed, and the panel reopened, to show the levels are
        // read again each time it shows.
        service.panel.performClick();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        tapButton();
        assertEquals(0, ActionRegistry.wifi.getLevel());
        // RINGER_MODE_NORMAL is 2, so the level again mirrors the ringer mode.
        assertEquals(2, ActionRegistry.soundMode.getLevel());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void favouritesKeepTheAddedAppsUntilUninstalled() throws Exception {
        // AsyncTask work runs inline, so the app list and icons load synchronously.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.notes";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Notes";
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // The package gets a launcher activity below, so it is offered in the app list and can be
        // launched.
        packages.installPackage(info);
        packages.setApplicationIcon(info.packageName, new ColorDrawable(Color.GREEN));
        ComponentName notes = new ComponentName(info.packageName, "com.example.notes.Main");
        packages.addActivityIfNotPresent(notes);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(notes, launcher);
        start();
        // 1003 opens the favourites grid; 1014 comes first, followed by every favourite slot.
        tapEntry(1003);
        assertEquals(1014, ((AppEntry) grid().getAdapter().getItem(0)).getAppId());
        assertEquals(EasyTouchService.FAVOR_SLOTS + 1, grid().getAdapter().getCount());
        // Tapping Add (1013) shows the installed-app grid; picking the app fills the first free
        // slot.
        tapEntry(1013);
        GridView apps = service.panel.findViewById(R.id.service_app_list_grid);
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            if (((AppInfo) apps.getAdapter().getItem(i)).getPackageName().equals(info.packageName)) {
                apps.performItemClick(null, i, 0);
                break;
            }
        }
        AppEntry added = (AppEntry) grid().getAdapter().getItem(1);
        // Added apps take id 2000 and the app's label as title.
        assertEquals(2000, added.getAppId());
        assertEquals("Notes", added.getTitle());
        assertAllCellsShow(grid());
        // A row recycled for another entry while the app's icon loads keeps that entry's icon.
        View row = grid().getAdapter().getView(1, null, grid());
        // Row view built for position 1 and then reused for position 0 before its icon load
        // finished.
        grid().getAdapter().getView(0, row, grid());
        idle(10);
        assertFalse(((ImageView) row.findViewById(R.id.custom_button_layout_img)).getDrawable() instanceof ColorDrawable);
        // Tapping the added entry launches the app's launcher component.
        assertEquals(notes, activityAfter(2000).getComponent());

        // A second instance built from ACTION_START reads the stored favourites, so the added app
        // persists outside the first instance.
        EasyTouchService again = Robolectric.buildService(EasyTouchService.class,
                new Intent(EasyTouchService.ACTION_START)).create().startCommand(0, 1).get();
        again.runAction(1003);
        idle(10);
        GridView favourites = again.panel.findViewById(R.id.service_panel_grid);
        // The stored entry carries the package name as its extra, and the slot after it shows Add.
        assertEquals(info.packageName, ((AppEntry) favourites.getAdapter().getItem(1)).getExtra());
        assertEquals(1013, ((AppEntry) favourites.getAdapter().getItem(2)).getAppId());
        // After uninstalling, the favourites page no longer shows the app, and its slot shows Add.
        packages.removePackage(info.packageName);
        packages.setApplicationIcon(info.packageName, null); // the shadow keeps icons apart
        again.runAction(1003);
        idle(10);
        assertEquals(1013, ((AppEntry) again.panel.<GridView>findViewById(R.id.service_panel_grid).getAdapter().getItem(1)).getAppId());
    }

    @Test
    public void switchingOffRemovesTheButtonAndStops() {
        start();
        tapButton();
        // References are kept because the stop is expected to detach these views, and the asserts
        // need the originals.
        View button = service.button;
        View panel = service.panel;
        ((ControlCenterSettingItem) main.findViewById(R.id.assistive_touch_setting_enable_service)).getSwitchBtn().setChecked(false);
        // Switching off sends ACTION_STOP, which is delivered to the running instance on the next
        // line.
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(EasyTouchService.ACTION_STOP, stop.getAction());
        service.onStartCommand(stop, 0, 2);
        assertFalse(views().contains(button));
        assertFalse(views().contains(panel));
        // The service leaves the foreground and stops itself, besides removing both windows.
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private void consent(Intent request, int result, Intent data) {
        // The request activity starts the consent screen for a result; handing it the given result
        // and data stands in for the user's answer.
        RequestMediaProjectionActivity activity = Robolectric.buildActivity(RequestMediaProjectionActivity.class, request).setup().get();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, result, data);
        // Runs any work posted after the result arrives, such as starting the recorder service.
        idle(10);
    }

    @Test
    public void screenshotReachesRecorderServiceWithConsent() {
        start();
        // The screenshot entry 1022 opens the consent request with no action set.
        Intent request = activityAfter(1022);
        assertTarget(RequestMediaProjectionActivity.class, null, request);
        shadowOf(app).clearStartedServices();
        consent(request, Activity.RESULT_OK, new Intent("consent"));
        // The consent data is forwarded inside the capture intent under the extra key read below.
        Intent capture = shadowOf(app).getNextStartedService();
        assertTarget(RecorderScreenService.class, "researchcenter.newversion.zendevel.easytouch.start_capture_screen", capture);
        assertEquals("consent", ((Intent) capture.getParcelableExtra(
                "researchcenter.newversion.zendevel.easytouchmy_capture_screen_intent_data")).getAction());
    }

    @Test
    public void recordingStartsAfterCountdownAndStopRestoresIcon() {
        start();
        // Position 7 makes the long press run the Recorder action, used near the end while
        // recording.
        pick(R.id.assistive_touch_setting_long_press, 7); // Recorder
        Intent request = activityAfter(1023);
        assertTarget(RequestMediaProjectionActivity.class, "researchcenter.newversion.zendevel.easytouch.my_request_screen_record", request);
        shadowOf(app).clearStartedServices();
        // A cancelled consent starts nothing and leaves the service not recording.
        consent(request, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(service.recording);
        // Back during the countdown cancels the recording.
        consent(request, Activity.RESULT_OK, new Intent("consent"));
        // Back on the countdown dialog cancels it; idling 5000 ms confirms no recorder start
        // arrives later.
        ShadowDialog.getLatestDialog().onBackPressed();
        idle(5000);
        assertNull(shadowOf(app).getNextStartedService());

        consent(request, Activity.RESULT_OK, new Intent("consent"));
        Dialog countdown = ShadowDialog.getLatestDialog();
        assertTrue(countdown instanceof CountDownDialog);
        // The countdown shows as an overlay window, since it opens over other apps.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, countdown.getWindow().getAttributes().type);
        assertNull(shadowOf(app).getNextStartedService());
        // The recorder service starts only once the countdown has run out.
        idle(5000);
        Intent record = shadowOf(app).getNextStartedService();
        assertTarget(RecorderScreenService.class, "researchcenter.newversion.zendevel.easytouch.start_recorder", record);
        assertEquals("consent", ((Intent) record.getParcelableExtra(
                "researchcenter.newversion.zendevel.easytouchmy_recorder_intent_data")).getAction());
        // While recording, the button shows the recording drawable instead of the theme icon.
        assertEquals(R.drawable.service_recording, shadowOf(service.button.getDrawable()).getCreatedFromResId());

        long t = SystemClock.uptimeMillis();
        // A long press runs the Recorder action, which now sends the stop intent.
        touch(MotionEvent.ACTION_DOWN, t, 5, 5);
        idle(1000);
        touch(MotionEvent.ACTION_UP, t + 1000, 5, 5);
        assertTarget(RecorderScreenService.class, STOP, shadowOf(app).getNextStartedService()); // the Recorder action
        // A plain tap while recording also sends stop, instead of opening the panel.
        tapButton();
        Intent stop = shadowOf(app).getNextStartedService();
        assertTarget(RecorderScreenService.class, STOP, stop);
        // The stop is handled by a real recorder service instance, whose completion reaches this
        // service after the idle.
        Robolectric.buildService(RecorderScreenService.class, stop).create().startCommand(0, 1);
        idle(10);
        assertFalse(service.recording);
        // The icon returns to img_theme_0, the theme icon in effect since this test picked none.
        assertEquals(R.drawable.img_theme_0, shadowOf(service.button.getDrawable()).getCreatedFromResId());
    }
}
