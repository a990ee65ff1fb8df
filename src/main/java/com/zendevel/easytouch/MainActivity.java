/*
 * Runs the main settings screen for the floating touch button. Every setting row shares one click
 * handler that routes by view id, and choices are saved through the ProviderPreferences store. The
 * service switch starts or stops EasyTouchService by sending action intents through startService.
 * Language, background and icon changes re-send the start action only when the service is already
 * running. initViews reads fields that initData assigns (preferences, adManager, app), so it
 * depends on initData having run first. A background update check parses a JSON reply and hands
 * any dialog back to the UI thread.
 */
package com.zendevel.easytouch;

import android.app.FragmentManager;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.zendevel.action.ActionRegistry;
import com.zendevel.billing.BillingHelper;
import com.zendevel.datamodel.AppEntry;
import com.zendevel.dialog.ActionPickerDialog;
import com.zendevel.dialog.ButtonClickListener;
import com.zendevel.dialog.ColorPickerDialog;
import com.zendevel.dialog.DefaultDialog;
import com.zendevel.dialog.DonateDialog;
import com.zendevel.dialog.ReviewDialog;
import com.zendevel.dialog.ThemePickerDialog;
import com.zendevel.language.LanguageDialog;
import com.zendevel.language.LanguageManager;
import com.zendevel.screenrecorder.RecorderScreenActivity;
import com.zendevel.service.EasyTouchDeviceAdminReceiver;
import com.zendevel.service.EasyTouchService;
import com.zendevel.transition.ActivityTransitions;
import com.zendevel.util.AdsManager;
import com.zendevel.util.DeviceUtils;
import com.zendevel.util.PrefUtils;
import com.zendevel.util.RateUtils;
import com.zendevel.util.dpreference.ProviderPreferences;
import com.zendevel.widget.ControlCenterSettingItem;
import com.zendevel.widget.SwitchButton;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdView;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import researchcenter.newversion.zendevel.easytouch.R;

/**
 * Acts as the single View.OnClickListener for every setting row; onClick tells the rows apart by
 * their view ids.
 */
public class MainActivity extends BaseToolbarActivity implements View.OnClickListener {
    /**
     * Singleton from AdsManager.getInstance, set in initData; initViews shows the interstitial
     * only when this is non-null.
     */
    private AdsManager adManager;
    private String logTag = "MainActivity-------";
    /**
     * Banner whose pause, resume and destroy follow the activity lifecycle; every use is guarded
     * against null.
     */
    private AdView adView;
    /**
     * Request code passed along with the overlay-permission settings request.
     */
    private int overlayPermissionRequestCode = 9988;
    /**
     * Switch taken from the enable-service row; its listener starts or stops the service, and
     * onResume sets it to match the real service state.
     */
    private SwitchButton enableServiceSwitch;
    /**
     * Store behind every persisted setting in this screen, including the update-check address;
     * assigned first in initData.
     */
    private ProviderPreferences preferences;
    /**
     * Created in initData; onUpgradeConfirmed starts the premium purchase through it.
     */
    public BillingHelper billingHelper;
    private EasyTouchApplication app;
    /**
     * Assigned in initNativeAds and hidden by hideAds after a successful purchase.
     */
    private TemplateView nativeAdView;
    private ControlCenterSettingItem languageSetting;
    private ControlCenterSettingItem initSetting;
    private ControlCenterSettingItem controlCenterSetting;
    private ControlCenterSettingItem lockScreenSetting;
    private ControlCenterSettingItem singleTouchSetting;
    private ControlCenterSettingItem doubleTouchSetting;
    private ControlCenterSettingItem longPressSetting;
    private ControlCenterSettingItem backgroundSetting;
    private ControlCenterSettingItem iconSetting;
    private ControlCenterSettingItem displaySetting;
    private ControlCenterSettingItem panelSetting;
    private ControlCenterSettingItem recorderSetting;
    private ControlCenterSettingItem privacySetting;
    private ControlCenterSettingItem donateSetting;
    private ControlCenterSettingItem ratingSetting;
    private ControlCenterSettingItem reportSetting;
    private ControlCenterSettingItem uninstallSetting;

    @Override
    public int getContentLayoutId() {
        // This layout must contain every id looked up in initViews, because a missing view comes
        // back null and the setOnClickListener call that follows throws.
        return R.layout.activity_main;
    }

    @Override
    public void initViews() {
        // Setup Toolbar
        setHomeAsUpEnabled(false);

        // App Initial Setting
        initSetting = findViewById(R.id.assistive_touch_setting_init);
        // The row shows the device maker as its content text and stays visible only while
        // DeviceUtils.isKnownAutoStartVendor returns true; otherwise GONE removes it from the
        // layout entirely.
        initSetting.setContentText(Build.MANUFACTURER);
        if (DeviceUtils.isKnownAutoStartVendor())
            initSetting.setVisibility(View.VISIBLE);
        else
            initSetting.setVisibility(View.GONE);

        // Set Language
        languageSetting = findViewById(R.id.assistive_touch_setting_language);

        // Set iOS Control Center
        controlCenterSetting = findViewById(R.id.ios_control_center);

        // Set iOS Lock Screen
        lockScreenSetting = findViewById(R.id.ios_lock_screen);

        // Single Touch
        singleTouchSetting = findViewById(R.id.assistive_touch_setting_single_touch);

        // Double Touch
        doubleTouchSetting = findViewById(R.id.assistive_touch_setting_double_touch);

        // Long Press
        longPressSetting = findViewById(R.id.assistive_touch_setting_long_press);

        // Background
        backgroundSetting = findViewById(R.id.assistive_touch_setting_background);

        // Icon
        iconSetting = findViewById(R.id.assistive_touch_setting_icon);

        // Display
        displaySetting = findViewById(R.id.assistive_touch_setting_display);

        // Panel & About
        panelSetting = findViewById(R.id.assistive_touch_setting_panel);

        // Screen Recorder
        recorderSetting = findViewById(R.id.assistive_touch_setting_recorder);

        // Privacy Policy
        privacySetting = findViewById(R.id.assistive_touch_setting_privacy);

        // Donate
        donateSetting = findViewById(R.id.assistive_touch_setting_donate);

        // Rating
        ratingSetting = findViewById(R.id.assistive_touch_setting_rating);

        // Report
        reportSetting = findViewById(R.id.assistive_touch_setting_report);
        // UnInstall
        uninstallSetting = findViewById(R.id.assistive_touch_setting_uninstall);

        // Listener Click
        initSetting.setOnClickListener(this);
        // Each row adding this activity as its listener means a new row needs both a registration
        // here and a matching case in onClick.
        languageSetting.setOnClickListener(this);
        controlCenterSetting.setOnClickListener(this);
        lockScreenSetting.setOnClickListener(this);
        singleTouchSetting.setOnClickListener(this);
        doubleTouchSetting.setOnClickListener(this);
        longPressSetting.setOnClickListener(this);
        backgroundSetting.setOnClickListener(this);
        iconSetting.setOnClickListener(this);
        displaySetting.setOnClickListener(this);
        panelSetting.setOnClickListener(this);
        recorderSetting.setOnClickListener(this);
        privacySetting.setOnClickListener(this);
        donateSetting.setOnClickListener(this);
        ratingSetting.setOnClickListener(this);
        reportSetting.setOnClickListener(this);
        uninstallSetting.setOnClickListener(this);

        // Enable Service
        enableServiceSwitch = ((ControlCenterSettingItem) findViewById(R.id.assistive_touch_setting_enable_service)).getSwitchBtn();
        // The switch drives the service directly. On API 23 and later it does so only if overlay
        // permission is already held. Otherwise the toggle just opens the system permission
        // screen, and onResume re-syncs the switch when the user comes back.
        enableServiceSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // API 22 and below take the else branch without checking overlay permission, and only
            // that branch records SAVE_ENABLE_SERVICE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Permission is checked again on every toggle rather than cached, so a grant made
                // in system settings takes effect on the next flip.
                if (Settings.canDrawOverlays(getApplicationContext())) {
                    if (isChecked) {
                        startOverlayService();
                    } else {
                        stopOverlayService();
                    }
                } else {
                    try {
                        Intent overlayPermissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        // The package: URI opens the permission page for this app itself rather
                        // than the list of all apps.
                        overlayPermissionIntent.setData(Uri.parse("package:" + getPackageName()));
                        startActivityForResult(overlayPermissionIntent, overlayPermissionRequestCode);
                    } catch (ActivityNotFoundException e) {
                        // When no activity handles the permission screen, only this toast appears
                        // and the switch is not reset here.
                        Toast.makeText(MainActivity.this, getString(R.string.application_not_found), Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                try {
                    enableServiceSwitch.setChecked(isChecked);
                } catch (Exception e) {
                }
                if (isChecked) {
                    startOverlayService();
                    // 1 records on and 0 records off; this key is written only in the pre-API-23
                    // branch.
                    PrefUtils.setIntPref(preferences, "SAVE_ENABLE_SERVICE", 1);
                } else {
                    stopOverlayService();
                    PrefUtils.setIntPref(preferences, "SAVE_ENABLE_SERVICE", 0);
                }
            }
        });

        showLanguageName();

        // Set Gesture to View
        updateGestureLabels();

        // Init Native ads
        initNativeAds();

        // Check app update
        checkForUpdate();

        // Show interstitial ad
        if (adManager != null) {
            // showFullAds is written by the background update check; the check started just
            // above runs on its own thread, so this reads whatever value is in place at this
            // moment.
            if (DeviceUtils.showFullAds)
                adManager.showInterstitialAd();
        }

    }

    @Override
    public void initData() {
        // Must come first, since every later step here and most methods in initViews read or write
        // this store.
        preferences = DeviceUtils.getPreferences(this);
        billingHelper = new BillingHelper(this);
        // The cast holds only while the manifest declares EasyTouchApplication as the application
        // class.
        app = (EasyTouchApplication) getApplicationContext();
        adManager = AdsManager.getInstance(this);

        // Find Video/Audio Encoder
        if (PrefUtils.getIntPref(preferences, "SCREEN_RECORDER_VIDEO_ENCODER_POSITION", -1) == -1) {
            // -1 is the default for a missing key, and this class never writes the position key,
            // so while it stays unset each initData starts both searches again; results arrive
            // through the two save callbacks.
            DeviceUtils.findEncodersAsync("video/avc", this::saveVideoEncoder);
            DeviceUtils.findEncodersAsync("audio/mp4a-latm", this::saveAudioEncoder);
        }

        // Display dialog guide first launch app
        if (PrefUtils.getBooleanPref(preferences, "IS_FIRST_TIME_LAUNCH_APP", true)) {
            // The tip appears only below API 28, and only until either of its buttons clears the
            // flag in showFirstLaunchTip.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                showFirstLaunchTip();
            }
        }

        // Called on every initData; the dialog itself appears only when DeviceUtils.isMiui11 is
        // true and the user has not yet accepted.
        checkDisplayPopupPermission();
    }

    /**
     * Keeps only the first name getCodecNames returns for the found codecs and stores it as the
     * recorder's video encoder.
     */
    private void saveVideoEncoder(MediaCodecInfo[] videoCodecInfo) {
        PrefUtils.setStringPref(preferences,
                "SCREEN_RECORDER_VIDEO_ENCODER",
                DeviceUtils.getCodecNames(videoCodecInfo)[0]);
    }

    /**
     * Same as the video path: the first audio codec name becomes the stored recorder audio
     * encoder.
     */
    private void saveAudioEncoder(MediaCodecInfo[] audioCodecInfo) {
        PrefUtils.setStringPref(preferences,
                "SCREEN_RECORDER_AUDIO_ENCODER",
                DeviceUtils.getCodecNames(audioCodecInfo)[0]);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // When the stored flag equals 1 the menu is not inflated, so the remove-ads entry never
        // appears; returning true still lets the menu be displayed, empty.
        if (PrefUtils.getIntPref(preferences, "control_center_ios_pro_version", 0) == 1)
            return true;
        getMenuInflater().inflate(R.menu.settings_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The remove-ads item opens the same upgrade dialog as the donate row, and the call still
        // falls through to the base class.
        if (menuItem.getItemId() == R.id.action_remove_ads) {
            showUpgradeDialog();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onClick(View v) {
        // An id with no matching case does nothing.
        switch (v.getId()) {
            case R.id.assistive_touch_setting_init:
                startActivity(new Intent(MainActivity.this, InitialSettingsActivity.class));
                // slideIn runs right after startActivity so the animation applies to the screen
                // just launched.
                ActivityTransitions.slideIn(MainActivity.this);
                break;
            // Language
            case R.id.assistive_touch_setting_language: {
                FragmentManager fm = getFragmentManager();
                LanguageDialog dialog = new LanguageDialog();
                // The callback receives the chosen index, which onLanguageSelected treats both as
                // the saved position and as an index into the language list.
                dialog.setListener(this::onLanguageSelected);
                dialog.show(fm, "Local_dialog");
                break;
            }
            // iOS Control Center
            case R.id.ios_control_center:
                // Opens a separate app by package name; what happens when it is absent is left to
                // DeviceUtils.openApp.
                DeviceUtils.openApp(this, "researchcenter.controlcenter.newversion");
                break;
            // iOS Lock Screen
            case R.id.ios_lock_screen:
                DeviceUtils.openApp(this, "researchcenter.notification.lockscreen");
                break;
            // Single Touch
            case R.id.assistive_touch_setting_single_touch:
                // All three gesture rows share one picker; the TouchType decides which preference
                // key and row saveGestureAction updates.
                showGesturePicker(TouchType.SINGLE_TOUCH);
                break;
            // Double Touch
            case R.id.assistive_touch_setting_double_touch:
                showGesturePicker(TouchType.DOUBLE_TOUCH);
                break;
            // Long Touch
            case R.id.assistive_touch_setting_long_press:
                showGesturePicker(TouchType.LONG_PRESS);
                break;
            // ZendeVel Background Buttons
            case R.id.assistive_touch_setting_background:
                // applyBackground receives the picked color through the listener set on this
                // dialog.
                new ColorPickerDialog(this, R.style.Theme_Dialog).setListener(this::applyBackground);
                break;
            // ZendeVel Icon
            case R.id.assistive_touch_setting_icon:
                new ThemePickerDialog(this, R.style.Theme_Dialog).setListener(this::applyIcon);
                break;
            // Display Setting
            case R.id.assistive_touch_setting_display:
                startActivity(new Intent(MainActivity.this, DisplaySettingActivity.class));
                ActivityTransitions.slideIn(MainActivity.this);
                break;
            // Panel Setting
            case R.id.assistive_touch_setting_panel:
                startActivity(new Intent(MainActivity.this, PanelSettingActivity.class));
                ActivityTransitions.slideIn(MainActivity.this);
                break;
            // Recorder Setting
            case R.id.assistive_touch_setting_recorder:
                // Without write-storage permission the recorder screen is not opened; confirming
                // hands off to RequestPermissionActivity, and the user taps the row again
                // afterward.
                if (!DeviceUtils.hasWriteStoragePermission(MainActivity.this)) {
                    DefaultDialog dialog = new DefaultDialog(MainActivity.this);
                    dialog.setCancelable(false);
                    dialog.showTitle(R.string.str_grant_permission);
                    dialog.setMessage(getString(R.string.using_your_mic_to_record_audio));
                    dialog.setButtonListener(new ButtonClickListener() {
                        @Override
                        public void onConfirm() {
                            Intent intentRequestPermission = new Intent(MainActivity.this, RequestPermissionActivity.class);
                            // SINGLE_TOP reuses a request activity already at the top instead of
                            // stacking a second one.
                            intentRequestPermission.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            // The action string tells RequestPermissionActivity which request this
                            // is, so it must match what that activity checks.
                            intentRequestPermission.setAction("INTENT_EXTRA_GRANT_WRITE_EXTERNAL_PERMISSION");
                            startActivity(intentRequestPermission);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    dialog.show();
                } else {
                    startActivity(new Intent(MainActivity.this, RecorderScreenActivity.class));
                    ActivityTransitions.slideIn(MainActivity.this);
                }
                break;
            // Privacy
            case R.id.assistive_touch_setting_privacy:
                DeviceUtils.openPrivacyPolicy(this);
                break;
            // Donate
            case R.id.assistive_touch_setting_donate:
                showUpgradeDialog();
                break;
            // Rating
            case R.id.assistive_touch_setting_rating:
                // Same ReviewDialog as on back press, but opened in the menu mode so it can behave
                // differently.
                showDialogMode(ReviewDialog.ReviewMode.MODE_RATE_US_MENU);
                break;
            // Report
            case R.id.assistive_touch_setting_report:
                DeviceUtils.sendReport(this);
                break;
            // uninstall
            case R.id.assistive_touch_setting_uninstall: {
                // Uninstalling takes two confirmations: this one, then the dialog
                // disableLockScreenAndUninstall shows after removing device admin.
                DefaultDialog dialog = new DefaultDialog(MainActivity.this);
                dialog.setTitle(R.string.app_name);
                dialog.setMessage(getString(R.string.str_uninstall_dialog));
                dialog.setButtonListener(new ButtonClickListener() {
                    @Override
                    public void onConfirm() {
                        MainActivity.this.disableLockScreenAndUninstall();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
                break;
            }
        }
    }

    private void onLanguageSelected(DialogInterface dialog, int which) {
        // Choosing the position already saved does nothing, so no recreate or service restart
        // happens.
        if (PrefUtils.getIntPref(preferences, "LOCAL_POSITION_LANGUAGE", 0) != which) {
            PrefUtils.setIntPref(preferences, "LOCAL_POSITION_LANGUAGE", which);
            // Set to 1 on every real change; this class never reads it back.
            PrefUtils.setIntPref(preferences, "UPDATE_DATA_WHEN_CHANGE_LOCATION", 1);
            showLanguageName();
            // which indexes EasyTouchApplication.languageList, so the dialog's item order must
            // match that list.
            LanguageManager.setLanguage(EasyTouchApplication.languageList.get(which));
            // recreate rebuilds this screen under the new language; the service is then re-sent
            // the start action only if it is already running, so a stopped service stays stopped.
            this.recreate();
            if (DeviceUtils.isServiceRunning(app, EasyTouchService.class)) {
                Intent serviceIntent = new Intent(this, EasyTouchService.class);
                serviceIntent.setAction("researchcenter.newversion.zendevel.easytouch.action.startforeground");
                startService(serviceIntent);
            }
        }
    }

    private void applyBackground(int color) {
        // The running service gets the start action again to pick up the new color; if the service
        // is stopped, only the stored value changes.
        app.setButtonBackground(color);
        if (DeviceUtils.isServiceRunning(app, EasyTouchService.class)) {
            Intent serviceIntent = new Intent(this, EasyTouchService.class);
            serviceIntent.setAction("researchcenter.newversion.zendevel.easytouch.action.startforeground");
            startService(serviceIntent);
        }
    }

    private void applyIcon(int theme) {
        // Same pattern as applyBackground, with the chosen icon theme stored on the application.
        app.setButtonIcon(theme);
        if (DeviceUtils.isServiceRunning(app, EasyTouchService.class)) {
            Intent serviceIntent = new Intent(this, EasyTouchService.class);
            serviceIntent.setAction("researchcenter.newversion.zendevel.easytouch.action.startforeground");
            startService(serviceIntent);
        }
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        // The ad is paused before super.onPause, the reverse of onResume, which resumes it after
        // super.
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The switch always mirrors the real state on return, including after the overlay
        // permission screen; on API 23 and later it shows on only when permission is held and the
        // service is running.
        boolean isServiceStarted = DeviceUtils.isServiceRunning(this, EasyTouchService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(getApplicationContext()) && isServiceStarted) {
                setServiceSwitchChecked(true);
            } else {
                setServiceSwitchChecked(false);
            }
        } else {
            setServiceSwitchChecked(isServiceStarted);
        }
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the review dialog instead of leaving, so the screen stays open; it closes
        // only when RateUtils says not to prompt or a five-star rating has been recorded.
        if (RateUtils.shouldPromptRate(this) && !PrefUtils.getBooleanPref(preferences, "is_user_rate_app_five_star", false)) {
            showDialogMode(ReviewDialog.ReviewMode.MODE_BACK);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    public void showLanguageName() {
        // Shows the saved language name, falling back to English when none is stored; called from
        // initViews and after each language change.
        String localName = PrefUtils.getStringPref(preferences, "LOCAL_VALUE_LANGUAGE", "English");
        languageSetting.setContentText(localName);
    }

    private void setServiceSwitchChecked(boolean isChecked) {
        // The empty catch keeps any error thrown by the switch from escaping onResume.
        try {
            enableServiceSwitch.setChecked(isChecked);
        } catch (Exception e) {
        }
    }

    /**
     * Start and stop both go through startService with an action string, so the service decides
     * what each action does.
     */
    public void startOverlayService() {
        Intent serviceIntent = new Intent(this, EasyTouchService.class);
        serviceIntent.setAction("researchcenter.newversion.zendevel.easytouch.action.startforeground");
        startService(serviceIntent);
    }

    public void stopOverlayService() {
        Intent serviceIntent = new Intent(this, EasyTouchService.class);
        // Stopping sends the stop action through startService instead of calling stopService, so
        // the service handles its own shutdown.
        serviceIntent.setAction("researchcenter.newversion.zendevel.easytouch.action.stopforeground");
        startService(serviceIntent);
    }

    public void showDialogMode(ReviewDialog.ReviewMode mode) {
        ReviewDialog dialog = new ReviewDialog(this);
        // The mode is assigned before show, so the dialog has it when it appears.
        dialog.mode = mode;
        dialog.show();
    }

    // Check if there is a new version available
    public void checkForUpdate() {
        // A fresh client is built on every check and lives only for this request.
        OkHttpClient okHttpClient = new OkHttpClient();
        // The address is a setting, so a run can point the check at another server.
        String updateUrl = PrefUtils.getStringPref(preferences, "UPDATE_CHECK_URL",
                "https://updates.example/resource/raw/master/app_update_control_center_ios.json");
        Request request = new Request.Builder().url(updateUrl).build();
        // execute blocks, so the request runs on a plain thread to keep the network off the UI
        // thread.
        new Thread(() -> handleUpdateResponse(okHttpClient, request)).start();
    }

    /**
     * Runs on a worker thread. Any failure (network, non-JSON body, missing key) is logged and
     * ignored. No dialog appears, and showFullAds keeps its old value if the failure happens
     * before it is read.
     */
    private void handleUpdateResponse(OkHttpClient okHttpClient, Request request) {
        try {
            Response response = okHttpClient.newCall(request).execute();
            String bodyResult = response.body().string();
            JSONObject jsonObject = new JSONObject(bodyResult);
            // getInt and getString throw when a key is missing, which jumps to the catch, so all
            // five keys must be present for a dialog to appear.
            int app_current_version_code = jsonObject.getInt("app_current_version_code");
            final String app_current_state = jsonObject.getString("app_current_state");
            final String app_new_package_if_app_was_suspended = jsonObject.getString("app_new_package_if_app_was_suspended");
            // Only the string true, in any letter case, counts as yes; any other value means no.
            boolean shouldShowUpdatePopup = jsonObject.getString("app_should_show_update_popup").equalsIgnoreCase("true");
            DeviceUtils.showFullAds = jsonObject.getString("app_should_show_full_ads").equalsIgnoreCase("true");

            boolean shouldPrompt = app_current_state.equalsIgnoreCase("normal");
            // In the normal state the store link targets this app's own package; in any other
            // state it targets the package the server supplies.
            final String appPackage = shouldPrompt ? "researchcenter.newversion.zendevel.easytouch" : app_new_package_if_app_was_suspended;
            // Always prompt outside the normal state; otherwise only for a newer version when enabled
            boolean isShowDialog = !shouldPrompt ||
                    (shouldShowUpdatePopup && 5 < app_current_version_code);
            if (isShowDialog) {
                // Dialogs must be built on the UI thread, so the result hops back through
                // runOnUiThread.
                runOnUiThread(() -> showUpdateDialog(app_current_state, appPackage));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showUpdateDialog(final String appState, final String appPackage) {
        DefaultDialog dialog = new DefaultDialog(this);
        dialog.setTitle(R.string.str_install_new_app);
        dialog.setMessage(getString(R.string.str_install_new_app_2nd));
        dialog.setLeftButtonText(R.string.rta_dialog_cancel);
        dialog.setRightButtonText(R.string.text_update);
        dialog.setButtonListener(new ButtonClickListener() {
            @Override
            public void onConfirm() {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));
                startActivity(viewIntent);
            }

            @Override
            public void onCancel() {
                // Cancelling in the suspended state closes this screen; in any other state
                // cancelling leaves the activity open.
                if (appState.equalsIgnoreCase("suspended")) {
                    finish();
                }
            }
        });
        dialog.show();
    }

    // Hide ads
    public void hideAds() {
        // Called from the purchase callback; GONE hides both ad views and frees their layout
        // space.
        if (adView != null)
            adView.setVisibility(View.GONE);

        if (nativeAdView != null)
            nativeAdView.setVisibility(View.GONE);
    }

    private void initNativeAds() {
        nativeAdView = findViewById(R.id.my_native_ads_template);
        AdsManager adsManager = AdsManager.getInstance(this);
        // Gets the manager through the same getInstance call that initData uses for adManager.
        adsManager.showNativeAd(nativeAdView);
    }

    public void disableLockScreenAndUninstall() {
        ComponentName adminComponent = new ComponentName(this, EasyTouchDeviceAdminReceiver.class);
        DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Device admin is removed first because Android does not let an active device admin app be
        // uninstalled.
        dpm.removeActiveAdmin(adminComponent);
        Toast.makeText(this, "Lock screen has been disabled", Toast.LENGTH_LONG).show();

        // Second confirmation; only its confirm button launches the system uninstall.
        DefaultDialog dialog = new DefaultDialog(MainActivity.this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage(getString(R.string.str_uninstall_dialog));
        dialog.setButtonListener(new ButtonClickListener() {
            @Override
            public void onConfirm() {
                MainActivity.this.launchUninstall();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    public void launchUninstall() {
        Intent intent = new Intent(Intent.ACTION_DELETE);
        // ACTION_DELETE with this package's URI asks the system to uninstall the app, and the
        // system shows its own prompt.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    private void updateGestureLabels() {
        String label;
        // Each row looks up its stored action id among shortcutActions; single touch defaults to
        // 999 and the others to -1, and a lookup that finds nothing shows the none label.
        AppEntry singleEntry = DeviceUtils.findItemById(
                PrefUtils.getIntPref(preferences, "researchcenter.newversion.zendevel.easytouchGESTURE_SINGLE_TOUCH", 999),
                ActionRegistry.shortcutActions());
        if (singleEntry != null)
            label = singleEntry.getTitle();
        else
            label = getResources().getString(R.string.str_action_none);
        singleTouchSetting.setContentText(label);

        AppEntry doubleEntry = DeviceUtils.findItemById(
                PrefUtils.getIntPref(preferences, "researchcenter.newversion.zendevel.easytouchGESTURE_DOUBLE_TOUCH", -1),
                ActionRegistry.shortcutActions());
        if (doubleEntry != null)
            label = doubleEntry.getTitle();
        else
            label = getResources().getString(R.string.str_action_none);
        doubleTouchSetting.setContentText(label);

        AppEntry longPressEntry = DeviceUtils.findItemById(
                PrefUtils.getIntPref(preferences, "researchcenter.newversion.zendevel.easytouchGESTURE_LONG_PRESS", -1),
                ActionRegistry.shortcutActions());
        if (longPressEntry != null)
            label = longPressEntry.getTitle();
        else
            label = getResources().getString(R.string.str_action_none);
        longPressSetting.setContentText(label);
    }

    private void showGesturePicker(TouchType touchType) {
        // The picker reports a list position, not an action id, and saveGestureAction converts it.
        new ActionPickerDialog(this, R.style.Theme_Dialog, ActionPickerDialog.ActionType.GESTURE_ACTION).setListener(
                position -> saveGestureAction(touchType, position)
        );
    }

    private void saveGestureAction(TouchType touchType, int position) {
        // position indexes shortcutActions, so the picker must list actions in the same order; a
        // null entry stores -1 and the none label.
        AppEntry selected = ActionRegistry.shortcutActions().get(position);
        int appId = selected != null ? selected.getAppId() : -1;
        String label = selected != null ? selected.getTitle() : getResources().getString(R.string.str_action_none);
        // Each TouchType writes its own key and row, the same keys updateGestureLabels reads at
        // startup.
        if (touchType == TouchType.SINGLE_TOUCH) {
            PrefUtils.setIntPref(preferences, "researchcenter.newversion.zendevel.easytouchGESTURE_SINGLE_TOUCH", appId);
            singleTouchSetting.setContentText(label);
        } else if (touchType == TouchType.DOUBLE_TOUCH) {
            PrefUtils.setIntPref(preferences, "researchcenter.newversion.zendevel.easytouchGESTURE_DOUBLE_TOUCH", appId);
            doubleTouchSetting.setContentText(label);
        } else if (touchType == TouchType.LONG_PRESS) {
            PrefUtils.setIntPref(preferences, "researchcenter.newversion.zendevel.easytouchGESTURE_LONG_PRESS", appId);
            longPressSetting.setContentText(label);
        }
    }

    private void showUpgradeDialog() {
        // The upgrade button's handler starts the purchase; dismissing the dialog starts nothing.
        new DonateDialog.DonateDialogBuilder(MainActivity.this)
                .setContent(getString(R.string.str_vip_content))
                .setButton(getResources().getString(R.string.str_upgrade),
                        (dialog, which) -> onUpgradeConfirmed(dialog, which))
                .show();
    }

    private void onUpgradeConfirmed(DialogInterface dialog, int which) {
        // Overrides only onPurchased: after a successful purchase it shows the thank-you dialog
        // and hides the ads.
        BillingHelper.PurchaseCallback purchaseCallback = new BillingHelper.PurchaseCallback() {
            @Override
            public void onPurchased() {
                // Show message
                MainActivity.this.showInfoDialog();
                MainActivity.this.hideAds();
            }
        };
        // The product id string is passed unchanged to BillingHelper and must match a product
        // known to the billing backend.
        billingHelper.purchase("purchase_assistive_touch_2020_upgrade_premium", purchaseCallback);
    }

    public void showInfoDialog() {
        DefaultDialog dialog = new DefaultDialog(this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage(getString(R.string.ios_dialog_content));
        // A single button with empty callbacks makes this a purely informational dialog.
        dialog.setButtonMode(DefaultDialog.ButtonMode.ONE_BUTTON);
        dialog.setButtonListener(new ButtonClickListener() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {

            }

        });
        dialog.show();
    }

    private void showFirstLaunchTip() {
        DefaultDialog dialog = new DefaultDialog(this);
        // With cancel disabled the user must press the button, and both callbacks clear the
        // first-launch flag, so the tip appears at most until it is answered.
        dialog.setCancelable(false);
        dialog.showTitle(R.string.app_name);
        dialog.setMessage(getString(R.string.extra_show_permission_tip_content));
        dialog.setButtonMode(DefaultDialog.ButtonMode.ONE_BUTTON);
        dialog.setRightButtonText(R.string.i_got_it);
        dialog.setButtonListener(new ButtonClickListener() {
            @Override
            public void onConfirm() {
                PrefUtils.setBooleanPref(preferences, "IS_FIRST_TIME_LAUNCH_APP", false);
            }

            @Override
            public void onCancel() {
                PrefUtils.setBooleanPref(preferences, "IS_FIRST_TIME_LAUNCH_APP", false);
            }
        });
        dialog.show();
    }

    private void checkDisplayPopupPermission() {
        // On any other device this method does nothing.
        if (DeviceUtils.isMiui11()) {
            boolean isAccept = PrefUtils.getBooleanPref(
                    preferences,
                    "KEY_IS_USER_ACCEPT_DISPLAY_POPUP_FROM_BACKGROUND_PERMISSION",
                    false);
            if (!isAccept) {
                final DefaultDialog dialog = new DefaultDialog(MainActivity.this);
                dialog.setCancelable(false);
                dialog.showTitle(R.string.str_grant_permission);
                dialog.setMessage(getString(R.string.str_enable_display_popup_from_background));
                dialog.setImage(R.drawable.img_display_popup_permission);
                dialog.setButtonListener(new ButtonClickListener() {
                    @Override
                    public void onConfirm() {
                        // The flag is saved as soon as the user confirms, before the permission
                        // screen opens, so the prompt will not come back even if the permission is
                        // never granted.
                        PrefUtils.setBooleanPref(
                                preferences,
                                "KEY_IS_USER_ACCEPT_DISPLAY_POPUP_FROM_BACKGROUND_PERMISSION",
                                true
                        );
                        DefaultDialog guideDialog = new DefaultDialog(MainActivity.this);
                        guideDialog.setCancelable(false);
                        guideDialog.showTitle(R.string.str_grant_permission);
                        guideDialog.setMessage(getString(R.string.str_enable_display_popup_from_background_guide));
                        guideDialog.setImage(R.drawable.img_display_popup_permission);
                        guideDialog.setButtonMode(DefaultDialog.ButtonMode.ONE_BUTTON);
                        guideDialog.setButtonListener(new ButtonClickListener() {
                            @Override
                            public void onConfirm() {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        // The guide dialog is shown before the permission screen starts, so it is
                        // still waiting when the user returns.
                        guideDialog.show();

                        // An explicit component in the system security app opens its permission
                        // editor, and extra_pkgname names this package as the one to edit.
                        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                        intent.setClassName(
                                "com.miui.securitycenter",
                                "com.miui.permcenter.permissions.PermissionsEditorActivity"
                        );
                        intent.putExtra("extra_pkgname", getPackageName());
                        startActivity(intent);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Picks which of the three gesture preference keys and setting rows saveGestureAction updates.
     */
    enum TouchType {
        SINGLE_TOUCH,
        DOUBLE_TOUCH,
        LONG_PRESS
    }
}
