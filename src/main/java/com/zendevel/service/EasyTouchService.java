/*
 * Keeps a draggable floating button in an overlay window while running as a foreground service,
 * and turns single taps, double taps and long presses into stored action ids that runAction
 * dispatches. runAction either opens a full-screen grid held in panel (main pages, a fixed
 * sub-panel or favourites), or acts directly through device controllers, the accessibility service
 * or permission-request activities. Media-projection results come back as broadcasts to receiver
 * and are forwarded to RecorderScreenService. The recording flag is shared by the gesture handler,
 * runAction and applyLook, so the icon and the single-tap behaviour switch together. showButton
 * must create button and buttonParams before applyLook writes into them.
 */
package com.zendevel.service;

import android.animation.ValueAnimator;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.zendevel.action.ActionRegistry;
import com.zendevel.adapter.ActionAdapter;
import com.zendevel.adapter.AppAdapter;
import com.zendevel.adapter.ThemePageFragment;
import com.zendevel.datamodel.AppEntry;
import com.zendevel.datamodel.AppInfo;
import com.zendevel.device.AirplaneModeController;
import com.zendevel.device.AppLauncher;
import com.zendevel.device.AutoRotateController;
import com.zendevel.device.BluetoothController;
import com.zendevel.device.CameraFlashController;
import com.zendevel.device.FlashlightController;
import com.zendevel.device.LocationController;
import com.zendevel.device.ScreenLocker;
import com.zendevel.device.WifiController;
import com.zendevel.dialog.CountDownDialog;
import com.zendevel.easytouch.BoostActivity;
import com.zendevel.easytouch.EasyTouchApplication;
import com.zendevel.easytouch.MainActivity;
import com.zendevel.easytouch.RequestMediaProjectionActivity;
import com.zendevel.easytouch.RequestPermissionActivity;
import com.zendevel.util.DeviceUtils;
import com.zendevel.util.PrefUtils;
import com.zendevel.util.dpreference.ProviderPreferences;

import java.util.ArrayList;
import java.util.Arrays;

import researchcenter.newversion.zendevel.easytouch.R;

/**
 * The floating button over other apps, its panel and sub-panels. Started and stopped by the
 * actions MainActivity sends; the start action sent again re-reads the button's look.
 */
public class EasyTouchService extends Service {
    /**
     * A second ACTION_START while the button exists does not add another button; it only reapplies
     * labels when flagged and refreshes the look.
     */
    public static final String ACTION_START = "researchcenter.newversion.zendevel.easytouch.action.startforeground";
    public static final String ACTION_STOP = "researchcenter.newversion.zendevel.easytouch.action.stopforeground";
    /**
     * Broadcast actions this service listens for; the two OK actions carry the media-projection
     * result under RESULT_DATA, which is passed on unchanged to RecorderScreenService.
     */
    private static final String CAPTURE_OK = "researchcenter.newversion.zendevel.easytouchmy_request_capture_screen_ok";
    private static final String RECORD_OK = "researchcenter.newversion.zendevel.easytouch.my_request_screen_record_ok";
    private static final String RECORD_STOPPED = "researchcenter.newversion.zendevel.easytouchrequest_update_icon_when_stop_recorder";
    private static final String RESULT_DATA = "researchcenter.newversion.zendevel.easytouchREQUEST_MEDIA_PROJECTION_RESULT_DATA";
    /**
     * Slots are string prefs FAVOR_APP_0 through FAVOR_APP_7, each holding a package name, or
     * empty for a free slot.
     */
    public static final String FAVOR_KEY = "FAVOR_APP_";
    public static final int FAVOR_SLOTS = 8;
    private static final String CHANNEL = "easy_touch_service";

    private WindowManager windowManager;
    private ProviderPreferences preferences;
    /**
     * Null until showButton runs and again after removeViews; several methods check it before
     * touching the view.
     */
    ImageView button;
    /**
     * x and y are the button's top-left offset in pixels, changed by dragging and by settleAtEdge.
     */
    WindowManager.LayoutParams buttonParams;
    // The open panel, sub-panel or app list; null when none shows
    View panel;
    /**
     * True from the end of the countdown until the stop broadcast; while set, a single tap stops
     * recording and the icon shows the recording drawable.
     */
    boolean recording;
    /**
     * Button side in pixels, set by applyLook and used by settleAtEdge to find the button's
     * centre.
     */
    private int buttonPx;
    /**
     * Stored speed setting; settleAtEdge maps 1 to 600 ms, 3 to 150 ms and anything else to 300
     * ms.
     */
    private int animSpeed;
    /**
     * Raw touch point at ACTION_DOWN; moves are applied as offsets from it and from startX/startY,
     * so the button follows the finger without drift.
     */
    private float downX, downY;
    private int startX, startY;
    private boolean dragging;
    private GestureDetector gestureDetector;
    /**
     * Created on the first flashlight toggle and kept so torchOn can report state between taps;
     * flashlight is used from API 23 on, cameraFlash below it.
     */
    private FlashlightController flashlight;
    private CameraFlashController cameraFlash;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Read for every action; the stop broadcast does not use it.
            Parcelable data = intent.getParcelableExtra(RESULT_DATA);
            if (CAPTURE_OK.equals(intent.getAction())) {
                startRecorderService("researchcenter.newversion.zendevel.easytouch.start_capture_screen",
                        "researchcenter.newversion.zendevel.easytouchmy_capture_screen_intent_data", data);
            } else if (RECORD_OK.equals(intent.getAction())) {
                // Recording waits for the countdown; the dialog needs the overlay window type
                // because a service has no activity window to show it in.
                CountDownDialog dialog = new CountDownDialog(EasyTouchService.this);
                dialog.getWindow().setType(DeviceUtils.getOverlayWindowType());
                dialog.setOnFinishListener(() -> {
                    startRecorderService("researchcenter.newversion.zendevel.easytouch.start_recorder",
                            "researchcenter.newversion.zendevel.easytouchmy_recorder_intent_data", data);
                    // Set only after the recorder service is started, so the icon switches as
                    // recording begins.
                    setRecording(true);
                });
                dialog.show();
            } else if (RECORD_STOPPED.equals(intent.getAction())) {
                // Restores the normal icon and the normal single-tap action.
                setRecording(false);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        preferences = DeviceUtils.getPreferences(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(CAPTURE_OK);
        filter.addAction(RECORD_OK);
        filter.addAction(RECORD_STOPPED);
        // Every sender is this app, so the receiver needs no export.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent counts as no action, so nothing is shown or removed.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_STOP.equals(action)) {
            // Views are removed before stopping so no overlay window outlives the service.
            removeViews();
            stopForeground(true);
            stopSelf();
        } else if (ACTION_START.equals(action)) {
            // Repeated on every start; the same id 1 replaces the earlier notification.
            startForeground(1, buildNotification());
            if (button == null) {
                showButton();
            } else {
                // When the stored flag is 1, labels are reapplied once and the flag is reset to 0,
                // so later starts skip this.
                if (PrefUtils.getIntPref(preferences, "UPDATE_DATA_WHEN_CHANGE_LOCATION", 0) == 1) {
                    ActionRegistry.applyLabels();
                    PrefUtils.setIntPref(preferences, "UPDATE_DATA_WHEN_CHANGE_LOCATION", 0);
                }
                applyLook();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        removeViews();
        super.onDestroy();
    }

    private Notification buildNotification() {
        // Channels exist only from API 26; low importance keeps the ongoing notification silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL, getString(R.string.service_channel_name), NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_open_menu)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.service_notification_text))
                .build();
    }

    /**
     * Overlay windows never take focus, so key input stays with the app underneath; TOP|LEFT
     * gravity makes x and y offsets from the screen's top-left corner.
     */
    private WindowManager.LayoutParams overlayParams(int size) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                DeviceUtils.getOverlayWindowType(), WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        return params;
    }

    private void showButton() {
        button = new ImageView(this);
        // Size 0 at first; applyLook sets the real width and height before addView.
        buttonParams = overlayParams(0);
        // The button starts at the left edge, a third of the way down the screen.
        buttonParams.y = getResources().getDisplayMetrics().heightPixels / 3;
        applyLook();
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (recording) {
                    stopRecorder();
                } else {
                    // Default 999 opens the main panel when no single-tap action is stored; the
                    // other gestures default to -1, which matches no case in runAction and does
                    // nothing.
                    runGesture("researchcenter.newversion.zendevel.easytouchGESTURE_SINGLE_TOUCH", 999);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                runGesture("researchcenter.newversion.zendevel.easytouchGESTURE_DOUBLE_TOUCH", -1);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                runGesture("researchcenter.newversion.zendevel.easytouchGESTURE_LONG_PRESS", -1);
            }
        });
        // Movement under the system touch slop counts as a tap, so small jitter during a tap or
        // long press does not move the button.
        int touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        button.setOnTouchListener((v, event) -> {
            // Every event reaches the gesture detector first, so taps are still recognised while
            // the switch below tracks dragging.
            gestureDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = buttonParams.x;
                    startY = buttonParams.y;
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    // Once dragging starts it stays on for the rest of the gesture. Example: down
                    // at 100,100 and a move to 106,108 gives distance 10; with slop 8 this starts
                    // a drag and shifts the button by 6,8.
                    if (dragging || Math.hypot(dx, dy) > touchSlop) {
                        dragging = true;
                        buttonParams.x = startX + (int) dx;
                        buttonParams.y = startY + (int) dy;
                        windowManager.updateViewLayout(button, buttonParams);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Only a drag snaps to an edge; taps leave the button where it is.
                    if (dragging) {
                        settleAtEdge();
                    }
                    break;
            }
            // Consuming every event keeps the ImageView from handling them itself.
            return true;
        });
        windowManager.addView(button, buttonParams);
    }

    /**
     * Icon theme, background colour, size, transparency and speed as stored; the recording state
     * replaces the icon.
     */
    private void applyLook() {
        EasyTouchApplication app = EasyTouchApplication.getInstance();
        // -1 means unset, and both size and transparency then fall back to 50.
        int size = app.getButtonSize() == -1 ? 50 : app.getButtonSize();
        int alpha = app.getButtonAlpha() == -1 ? 50 : app.getButtonAlpha();
        animSpeed = app.getAnimSpeed();
        // The recording icon overrides the theme icon; a negative icon index falls back to the
        // first theme.
        button.setImageResource(recording ? R.drawable.service_recording
                : app.getThemeList().get(Math.max(app.getButtonIcon(), 0)));
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(app.getColorList()[Math.max(app.getSelectedColorIndex(), 0)]);
        button.setBackground(background);
        // Transparency 0 to 100 maps linearly to opacity 0.2 to 1.0, so the button never vanishes;
        // 50 gives 0.2 + 0.4 = 0.6.
        button.setAlpha(0.2f + 0.8f * alpha / 100);
        // Size 0 to 100 maps to 40 to 80 dp; size 50 gives 60 dp, which at density 2 is 120 px
        // with 20 px padding on each side.
        buttonPx = (int) ((40 + size * 40 / 100) * getResources().getDisplayMetrics().density);
        button.setPadding(buttonPx / 6, buttonPx / 6, buttonPx / 6, buttonPx / 6);
        buttonParams.width = buttonPx;
        buttonParams.height = buttonPx;
        // On the first call from showButton the view is not attached yet, and updateViewLayout
        // only works on attached views; addView then takes these params.
        if (button.getParent() != null) {
            windowManager.updateViewLayout(button, buttonParams);
        }
    }

    private void settleAtEdge() {
        int width = getResources().getDisplayMetrics().widthPixels;
        // Snaps to the side holding the button's centre. Example: width 1080, buttonPx 120 and x
        // 300 give centre 360, under 540, so target 0; x 700 gives 760, so target 960.
        int target = buttonParams.x + buttonPx / 2 < width / 2 ? 0 : width - buttonPx;
        ValueAnimator animator = ValueAnimator.ofInt(buttonParams.x, target);
        animator.setDuration(animSpeed == 1 ? 600 : animSpeed == 3 ? 150 : 300);
        animator.addUpdateListener(animation -> {
            // The animation can still be running after removeViews, so frames for a cleared or
            // detached button are skipped.
            if (button != null && button.getParent() != null) {
                buttonParams.x = (int) animation.getAnimatedValue();
                windowManager.updateViewLayout(button, buttonParams);
            }
        });
        animator.start();
    }

    private void runGesture(String key, int def) {
        // Runs the action id stored for this gesture, or def when none is stored.
        runAction(PrefUtils.getIntPref(preferences, key, def));
    }

    private void removeViews() {
        // Leaves button null, so a later ACTION_START builds a fresh button.
        closePanel();
        if (button != null) {
            windowManager.removeView(button);
            button = null;
        }
    }

    private void closePanel() {
        // The null check makes repeated closes, such as a background click after an item click, do
        // nothing.
        if (panel != null) {
            windowManager.removeView(panel);
            panel = null;
        }
    }

    /**
     * Runs the action with this AppEntry id.
     */
    void runAction(int id) {
        switch (id) {
            // 999, 1011 and 1014 all open page 0 of the main panel.
            case 999:
            case 1011:
            case 1014:
                showGrid(ThemePageFragment.readPage(this, 0), 0);
                break;
            case 1001:
                // A fixed sub-panel led by a back entry; -1 hides the page label.
                showGrid(new ArrayList<>(Arrays.asList(ActionRegistry.backIcon, ActionRegistry.lock,
                        ActionRegistry.autoRotate, ActionRegistry.soundMode, ActionRegistry.volumeUp,
                        ActionRegistry.volumeDown)), -1);
                break;
            case 1003:
                showGrid(favourites(), -1);
                break;
            case 1000:
                // Home, back, recents and the notification shade go through
                // MyAccessibilityService.
                accessibilityAction("my_action_home");
                break;
            case 1020:
                accessibilityAction("my_action_back");
                break;
            case 1021:
                accessibilityAction("my_action_recent");
                break;
            case 1024:
                accessibilityAction("my_action_show_notification");
                break;
            case 1002:
                new ScreenLocker(this).lockOrRequestAdmin();
                break;
            case 1025:
                startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case 1009:
                startActivity(new Intent(this, BoostActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case 1004:
                new LocationController(this).openSettings();
                break;
            case 1006:
                new AirplaneModeController(this).openSettings();
                break;
            case 1005:
                WifiController wifi = new WifiController(this);
                // 1 minus the current value flips between 0 and 1.
                wifi.setEnabled(1 - wifi.isEnabled());
                break;
            case 1007:
                BluetoothController bluetooth = new BluetoothController(this);
                bluetooth.setEnabled(1 - bluetooth.isEnabled());
                break;
            case 1008:
                // Changing system settings needs the write-settings grant from API 23 on; below
                // that no check is made.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this)) {
                    AutoRotateController rotate = new AutoRotateController(this);
                    rotate.setAutoRotate(1 - rotate.getAutoRotate());
                } else {
                    requestPermission("INTENT_EXTRA_SETTINGS_PERMISSION");
                }
                break;
            case 1010:
                switchFlashlight();
                break;
            case 1012:
                stepSoundMode();
                break;
            case 1015:
            case 1016:
                ((AudioManager) getSystemService(AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        id == 1015 ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                break;
            case 1022:
                startActivity(new Intent(this, RequestMediaProjectionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case 1023:
                // The same action stops a running recording instead of starting one.
                if (recording) {
                    stopRecorder();
                } else {
                    startActivity(new Intent(this, RequestMediaProjectionActivity.class)
                            .setAction("researchcenter.newversion.zendevel.easytouch.my_request_screen_record")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;
        }
    }

    private void accessibilityAction(String action) {
        // When the service is not enabled the action is dropped and the user is sent to enable it.
        if (DeviceUtils.isAccessibilityServiceEnabled(this, MyAccessibilityService.class)) {
            startService(new Intent(this, MyAccessibilityService.class).setAction(action));
        } else {
            requestPermission("INTENT_EXTRA_ACESSIBILITY_PERMISSION");
        }
    }

    private void requestPermission(String action) {
        startActivity(new Intent(this, RequestPermissionActivity.class).setAction(action)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private boolean torchOn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Until the first toggle creates a controller, the torch counts as off.
            return flashlight != null && flashlight.torchOn;
        }
        return cameraFlash != null && cameraFlash.isTorchEnabled();
    }

    private void switchFlashlight() {
        // Camera permission is checked on every toggle because it can be revoked at any time.
        if (!DeviceUtils.hasCameraPermission(this)) {
            requestPermission("INTENT_EXTRA_GRANT_CAMERA_PERMISSION");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (flashlight == null) {
                flashlight = new FlashlightController(this);
            }
            if (flashlight.torchOn) {
                new FlashlightController.TurnOffTask(flashlight).execute();
            } else {
                new FlashlightController.TurnOnTask(flashlight).execute();
            }
        } else {
            if (cameraFlash == null) {
                cameraFlash = new CameraFlashController();
            }
            cameraFlash.switchTorch(!cameraFlash.isTorchEnabled());
        }
    }

    /**
     * Normal, then vibrate, then silent, then normal again. Silent needs notification-policy
     * access from API 24 on; without it that access is asked for instead.
     */
    private void stepSoundMode() {
        AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Ringer modes are silent 0, vibrate 1 and normal 2, so adding 2 modulo 3 steps 2, 1, 0,
        // then back to 2.
        int next = (audio.getRingerMode() + 2) % 3;
        if (next == AudioManager.RINGER_MODE_SILENT && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && !((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).isNotificationPolicyAccessGranted()) {
            requestPermission("INTENT_EXTRA_GRANT_NOTIFICATION_PERMISSION");
        } else {
            audio.setRingerMode(next);
        }
    }

    /**
     * Toggle entries show their state through their level.
     */
    private void updateLevels() {
        // Each controller is asked afresh, so the grid shows states as of the moment it opens.
        ActionRegistry.wifi.setLevel(new WifiController(this).isEnabled());
        ActionRegistry.bluetooth.setLevel(new BluetoothController(this).isEnabled());
        ActionRegistry.location.setLevel(new LocationController(this).isGpsEnabled());
        ActionRegistry.airplane.setLevel(new AirplaneModeController(this).isEnabled() ? 1 : 0);
        ActionRegistry.autoRotate.setLevel(new AutoRotateController(this).getAutoRotate());
        // Boolean states become level 1 or 0; sound mode passes the ringer mode itself.
        ActionRegistry.flashlight.setLevel(torchOn() ? 1 : 0);
        ActionRegistry.soundMode.setLevel(((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode());
    }

    /**
     * A back entry, then one entry per favourite slot: the stored app, or Add when empty.
     */
    private ArrayList<AppEntry> favourites() {
        ArrayList<AppEntry> items = new ArrayList<>();
        items.add(ActionRegistry.backIcon);
        PackageManager pm = getPackageManager();
        for (int slot = 0; slot < FAVOR_SLOTS; slot++) {
            // An empty string marks a free slot.
            String pkg = PrefUtils.getStringPref(preferences, FAVOR_KEY + slot, "");
            if (pkg.isEmpty()) {
                items.add(ActionRegistry.add);
                continue;
            }
            // The package name stays as the label when the app is not installed.
            String label = pkg;
            try {
                label = pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString();
            } catch (PackageManager.NameNotFoundException ignored) {
                // ActionAdapter shows an uninstalled app as Add
            }
            // Id 2000 makes a grid click launch the package kept in extra.
            AppEntry app = new AppEntry(2000, label, pkg);
            app.setExtra(pkg);
            items.add(app);
        }
        return items;
    }

    /**
     * Shows entries over other apps in a grid; page is the panel page, -1 for a sub-panel.
     */
    private void showGrid(ArrayList<AppEntry> items, int page) {
        // Only one panel shows at a time; a new grid replaces whatever was open.
        closePanel();
        // Levels are refreshed before the adapter reads the entries.
        updateLevels();
        panel = LayoutInflater.from(this).inflate(R.layout.service_panel, null);
        // A click on the panel outside any item closes it.
        panel.setOnClickListener(v -> closePanel());
        GridView grid = panel.findViewById(R.id.service_panel_grid);
        grid.setAdapter(new ActionAdapter(this, 0, items));
        grid.setOnItemClickListener((parent, view, position, id) -> {
            AppEntry entry = items.get(position);
            // A null entry at the clicked position does nothing and keeps the panel open.
            if (entry == null) {
                return;
            }
            // Closing first means actions that open another grid or the app list start with panel
            // null.
            closePanel();
            if (entry.getAppId() == 2000) {
                new AppLauncher(this).launchApp(entry.getExtra());
            } else if (entry.getAppId() == 1013) {
                // In favourites the back entry takes position 0, so a click at position 3 fills
                // slot 2.
                showAppList(position - 1);
            } else {
                runAction(entry.getAppId());
            }
        });
        TextView pageView = panel.findViewById(R.id.service_panel_page);
        if (page < 0) {
            pageView.setVisibility(View.GONE);
        } else {
            pageView.setText(getString(R.string.service_page, page + 1));
            // The label switches between the two main pages: page 0 goes to 1 and page 1 to 0.
            pageView.setOnClickListener(v -> showGrid(ThemePageFragment.readPage(this, 1 - page), 1 - page));
        }
        // MATCH_PARENT both ways covers the screen, so a tap outside the grid reaches the
        // background listener.
        windowManager.addView(panel, overlayParams(WindowManager.LayoutParams.MATCH_PARENT));
    }

    /**
     * Lists the launchable apps; the one picked is stored in the favourite slot.
     */
    private void showAppList(int slot) {
        PackageManager pm = getPackageManager();
        ArrayList<AppInfo> apps = new ArrayList<>();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Each launcher activity is one entry, so an app with two launcher activities appears
        // twice.
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            apps.add(new AppInfo(info.loadLabel(pm).toString(), info.loadIcon(pm), info.activityInfo.packageName));
        }
        // panel is already null here because the grid click closed it first.
        panel = LayoutInflater.from(this).inflate(R.layout.service_app_list, null);
        panel.setOnClickListener(v -> closePanel());
        GridView grid = panel.findViewById(R.id.service_app_list_grid);
        grid.setAdapter(new AppAdapter(this, 0, apps));
        grid.setOnItemClickListener((parent, view, position, id) -> {
            // Saves the package, then runAction(1003) reopens favourites, which closes this list
            // and shows the filled slot.
            PrefUtils.setStringPref(preferences, FAVOR_KEY + slot, apps.get(position).getPackageName());
            runAction(1003);
        });
        windowManager.addView(panel, overlayParams(WindowManager.LayoutParams.MATCH_PARENT));
    }

    private void startRecorderService(String action, String extra, Parcelable data) {
        Intent intent = new Intent(this, RecorderScreenService.class).setAction(action);
        // Stop requests carry no extra.
        if (extra != null) {
            intent.putExtra(extra, data);
        }
        startService(intent);
    }

    private void stopRecorder() {
        startRecorderService("researchcenter.newversion.zendevel.easytouch.stop_recorder", null, null);
    }

    private void setRecording(boolean on) {
        // With no button yet, only the flag is set; showButton later picks it up through
        // applyLook.
        recording = on;
        if (button != null) {
            applyLook();
        }
    }
}
