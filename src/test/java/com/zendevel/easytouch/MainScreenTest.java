/*
 * Robolectric tests for MainActivity. Each one starts through AppFlow.startMain so the splash path
 * runs first, then works one settings row or dialog as a user would. Results are read back through
 * the shared ProviderPreferences, the activity's queue of started intents and ShadowDialog's
 * latest dialog. Each assertion therefore depends on the click before it having produced exactly
 * the next intent or dialog. updateDialogFor serves an update JSON from a MockWebServer through
 * the stored UPDATE_CHECK_URL and polls the main looper until the update dialog shows or time runs
 * out.
 */
package com.zendevel.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.zendevel.AppFlow;
import com.zendevel.dialog.DefaultDialog;
import com.zendevel.dialog.DonateDialog;
import com.zendevel.dialog.ReviewDialog;
import com.zendevel.service.EasyTouchDeviceAdminReceiver;
import com.zendevel.service.EasyTouchService;
import com.zendevel.util.DeviceUtils;
import com.zendevel.util.PrefUtils;
import com.zendevel.util.dpreference.ProviderPreferences;
import com.zendevel.widget.ControlCenterSettingItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import researchcenter.newversion.zendevel.easytouch.R;

/**
 * The main screen's jobs, each reached from SplashScreen as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Goes through DeviceUtils.getPreferences as AppFlow does, so the tests read and write the
     * same keys the app uses.
     */
    private static ProviderPreferences prefs() {
        return DeviceUtils.getPreferences(RuntimeEnvironment.getApplication());
    }

    private static void idle() {
        // Runs every task already due on the main looper without advancing the clock, so UI work
        // posted by a click finishes before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String content(Activity activity, int rowId) {
        // Reads the content TextView inside a settings row, which shows the row's current value,
        // such as the picked action or language name.
        return ((TextView) activity.findViewById(rowId).findViewById(R.id.control_setting_item_content)).getText().toString();
    }

    private static Intent nextStarted(Activity activity) {
        // Takes the oldest unread started activity from the shadow's queue, so each call consumes
        // one; it returns null once none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void clickGrid(Dialog dialog, int gridId, int position) {
        GridView grid = dialog.findViewById(gridId);
        // With a null view, performItemClick still fires the grid's item-click listener for that
        // position; the id is passed equal to the position.
        grid.performItemClick(null, position, position);
        // Runs whatever the listener posted before the caller asserts on preferences or row text.
        idle();
    }

    /**
     * Makes ActivityManager report EasyTouchService as running; the icon picker in the colour and
     * theme test sends a refresh start only in that state.
     */
    private static void markServiceRunning(Context context) {
        android.app.ActivityManager.RunningServiceInfo info = new android.app.ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(context, EasyTouchService.class);
        shadowOf((android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
    }

    @Test
    public void mainScreenOpensFromSplashWithEveryRow() {
        MainActivity main = AppFlow.startMain();
        // Every row the main layout shows by default; a hidden row fails the visibility check, and
        // a missing one throws a NullPointerException.
        int[] rows = {R.id.assistive_touch_setting_enable_service, R.id.assistive_touch_setting_language,
                R.id.ios_control_center, R.id.ios_lock_screen, R.id.assistive_touch_setting_single_touch,
                R.id.assistive_touch_setting_double_touch, R.id.assistive_touch_setting_long_press,
                R.id.assistive_touch_setting_background, R.id.assistive_touch_setting_icon,
                R.id.assistive_touch_setting_display, R.id.assistive_touch_setting_panel,
                R.id.assistive_touch_setting_recorder, R.id.assistive_touch_setting_privacy,
                R.id.assistive_touch_setting_donate, R.id.assistive_touch_setting_rating,
                R.id.assistive_touch_setting_report, R.id.assistive_touch_setting_uninstall};
        for (int row : rows) {
            assertEquals(View.VISIBLE, main.findViewById(row).getVisibility());
        }
        // Gesture defaults: single tap opens the menu, the others do nothing.
        assertEquals(main.getString(R.string.str_action_open_panel), content(main, R.id.assistive_touch_setting_single_touch));
        assertEquals(main.getString(R.string.str_action_none), content(main, R.id.assistive_touch_setting_long_press));
        // With no stored language, the language row reads English.
        assertEquals("English", content(main, R.id.assistive_touch_setting_language));
    }

    @Test
    public void enableSwitchWithoutOverlayPermissionOpensPermissionScreen() {
        MainActivity main = AppFlow.startMain();
        // Overlay permission is revoked only after startMain, so the switch takes the permission
        // path: it sends an intent for this package's overlay settings, and no service start is
        // recorded.
        ShadowSettings.setCanDrawOverlays(false);
        ((ControlCenterSettingItem) main.findViewById(R.id.assistive_touch_setting_enable_service)).getSwitchBtn().setChecked(true);
        Intent intent = nextStarted(main);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        assertEquals("package:" + main.getPackageName(), intent.getDataString());
        assertNull(shadowOf(main.getApplication()).getNextStartedService());
    }

    @Test
    public void gestureRowStoresAndShowsPickedAction() {
        MainActivity main = AppFlow.startMain();
        main.findViewById(R.id.assistive_touch_setting_double_touch).performClick();
        // Position 2 of the shortcut list is Home.
        clickGrid(ShadowDialog.getLatestDialog(), R.id.select_action_gv_icon, 2);
        // The gesture key is the package name with GESTURE_DOUBLE_TOUCH appended and no separator;
        // picking Home stores action id 1000.
        assertEquals(1000, PrefUtils.getIntPref(prefs(), "researchcenter.newversion.zendevel.easytouchGESTURE_DOUBLE_TOUCH", -1));
        assertEquals(main.getString(R.string.str_action_home), content(main, R.id.assistive_touch_setting_double_touch));
        // The null first entry clears the gesture.
        main.findViewById(R.id.assistive_touch_setting_double_touch).performClick();
        clickGrid(ShadowDialog.getLatestDialog(), R.id.select_action_gv_icon, 0);
        // A read default of 5 rather than -1 proves that -1 was actually written, not that the key
        // was missing.
        assertEquals(-1, PrefUtils.getIntPref(prefs(), "researchcenter.newversion.zendevel.easytouchGESTURE_DOUBLE_TOUCH", 5));
        assertEquals(main.getString(R.string.str_action_none), content(main, R.id.assistive_touch_setting_double_touch));
    }

    @Test
    public void colourAndThemePickersStoreTheLookAndRefreshARunningButton() {
        MainActivity main = AppFlow.startMain();
        EasyTouchApplication app = (EasyTouchApplication) main.getApplication();
        main.findViewById(R.id.assistive_touch_setting_background).performClick();
        // Grid position 3 becomes selected colour index 3, so positions and stored indices match
        // one to one.
        clickGrid(ShadowDialog.getLatestDialog(), R.id.theme_activity_gv_icon, 3);
        assertEquals(3, app.getSelectedColorIndex());
        // A checked swatch's row, recycled for another colour, shows no check.
        main.findViewById(R.id.assistive_touch_setting_background).performClick();
        GridView colours = ShadowDialog.getLatestDialog().findViewById(R.id.theme_activity_gv_icon);
        // Renders the checked position 3 first, then passes that view back as convertView for
        // position 0, so the adapter has to clear the check when it reuses the row.
        View row = colours.getAdapter().getView(0, colours.getAdapter().getView(3, null, colours), colours);
        assertEquals(View.GONE, row.findViewById(R.id.item_background_color_check).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();
        // Nothing is running yet, so no start is sent.
        assertNull(shadowOf(app).getNextStartedService());

        // From here on ActivityManager lists the service as running, so picking an icon is
        // expected to send a start with the startforeground action to refresh the button.
        markServiceRunning(app);
        main.findViewById(R.id.assistive_touch_setting_icon).performClick();
        clickGrid(ShadowDialog.getLatestDialog(), R.id.theme_activity_gv_icon, 2);
        assertEquals(2, app.getButtonIcon());
        Intent refresh = shadowOf(app).getNextStartedService();
        assertEquals("researchcenter.newversion.zendevel.easytouch.action.startforeground", refresh.getAction());
    }

    @Test
    public void displaySettingsStoreSpeedAndSize() {
        MainActivity main = AppFlow.startMain();
        main.findViewById(R.id.assistive_touch_setting_display).performClick();
        Intent intent = nextStarted(main);
        assertEquals(DisplaySettingActivity.class.getName(), intent.getComponent().getClassName());
        DisplaySettingActivity display = Robolectric.buildActivity(DisplaySettingActivity.class, intent).setup().get();
        EasyTouchApplication app = (EasyTouchApplication) display.getApplication();
        // Unset values show Normal and 50.
        assertTrue(((android.widget.RadioButton) display.findViewById(R.id.display_setting_rb_anim_normal)).isChecked());

        // The Quick radio button stores an animation speed of 3.
        display.findViewById(R.id.display_setting_rb_anim_quick).performClick();
        assertEquals(3, app.getAnimSpeed());

        View size = display.findViewById(R.id.display_setting_seekbar_size);
        // A touch at 90% of the seek bar's width, down then up 10 ms later, should move the size
        // above its unset 50; the alpha, which the test never touches, stays -1.
        float x = size.getWidth() * 0.9f;
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state, so both
        // events sit at the same point.
        size.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        size.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 1, 0));
        assertTrue(app.getButtonSize() > 50);
        assertEquals(-1, app.getButtonAlpha());
    }

    @Test
    public void languagePickStoresItAndRecreatesInThatLocale() {
        MainActivity main = AppFlow.startMain();
        main.findViewById(R.id.assistive_touch_setting_language).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 2 of the language list is French. Picking it stores its position, its display name
        // and a flag of 1 for refreshing data after the language change.
        shadowOf(dialog).clickOnItem(2);
        idle();
        assertEquals(2, PrefUtils.getIntPref(prefs(), "LOCAL_POSITION_LANGUAGE", 0));
        assertEquals("Français", PrefUtils.getStringPref(prefs(), "LOCAL_VALUE_LANGUAGE", null));
        assertEquals(1, PrefUtils.getIntPref(prefs(), "UPDATE_DATA_WHEN_CHANGE_LOCATION", 0));

        // A second launch through the splash has to apply the stored locale: the new activity's
        // configuration language is French, and the row shows the stored name.
        MainActivity again = AppFlow.startMain();
        assertEquals(Locale.FRENCH.getLanguage(), again.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Français", content(again, R.id.assistive_touch_setting_language));
    }

    @Test
    public void initialSettingsOpenVendorScreensAndTips() {
        // The manufacturer and the MIUI version property steer the app onto its Xiaomi paths; the
        // background-popup flag is stored before the screen opens.
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V11");
        PrefUtils.setBooleanPref(prefs(), "KEY_IS_USER_ACCEPT_DISPLAY_POPUP_FROM_BACKGROUND_PERMISSION", true);
        MainActivity main = AppFlow.startMain();
        main.findViewById(R.id.assistive_touch_setting_init).performClick();
        Intent intent = nextStarted(main);
        InitialSettingsActivity init = Robolectric.buildActivity(InitialSettingsActivity.class, intent).setup().get();

        ComponentName autoStart = new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity");
        // Registers MIUI's auto-start activity with the package manager so the row's explicit
        // intent to it resolves; the row must start exactly that component.
        shadowOf(init.getPackageManager()).addActivityIfNotPresent(autoStart);
        init.findViewById(R.id.init_setting_grant_auto_start).performClick();
        assertEquals(autoStart, nextStarted(init).getComponent());

        init.findViewById(R.id.init_setting_grant_display_popup_in_background).performClick();
        // The right-hand button of the dialog that opens leads to MIUI's permission editor, with
        // this package passed as extra_pkgname.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_default_new_bt_right).performClick();
        Intent editor = nextStarted(init);
        assertEquals("miui.intent.action.APP_PERM_EDITOR", editor.getAction());
        assertEquals(init.getPackageName(), editor.getStringExtra("extra_pkgname"));

        // The device admin row shows a default dialog whose message is the permission tip text.
        init.findViewById(R.id.init_setting_device_admin_permission).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_default_new_message);
        assertEquals(init.getString(R.string.extra_show_permission_tip_content), message.getText().toString());
    }

    @Test
    public void companionPrivacyAndReportRowsOpenTheirTargets() throws Exception {
        MainActivity main = AppFlow.startMain();
        main.findViewById(R.id.ios_control_center).performClick();
        // The control centre row opens the companion app's store page, and the privacy row opens
        // the policy web page.
        assertEquals("market://details?id=researchcenter.controlcenter.newversion", nextStarted(main).getDataString());
        main.findViewById(R.id.assistive_touch_setting_privacy).performClick();
        assertEquals("https://policy.example/home", nextStarted(main).getDataString());

        // A mail app takes mailto links.
        ComponentName mailApp = new ComponentName("com.example.mail", "com.example.mail.Compose");
        // An implicit startActivity only matches filters in the default category, so the mail
        // app's filter needs it along with the mailto scheme.
        IntentFilter sendTo = new IntentFilter(Intent.ACTION_SENDTO);
        sendTo.addCategory(Intent.CATEGORY_DEFAULT);
        sendTo.addDataScheme("mailto");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(mailApp, sendTo);
        main.findViewById(R.id.assistive_touch_setting_report).performClick();
        Intent chooser = null;
        // The device name is looked up on a thread of the library's own.
        for (int i = 0; i < 100 && chooser == null; i++) {
            // Polls up to 100 times, 50 ms apart (about five seconds), idling the main looper each
            // time so the result handed back from that thread can start the chooser.
            Thread.sleep(50);
            idle();
            chooser = nextStarted(main);
        }
        assertNotNull(chooser);
        // The chooser wraps the mail intent in EXTRA_INTENT. That intent must carry the support
        // address and a body with device details, and it must resolve to the registered mail app.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@mail.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Manufacturer: "));
        assertEquals(mailApp.getClassName(), main.getPackageManager().resolveActivity(mail, 0).activityInfo.name);
    }

    @Test
    public void rateRowAndBackWhileDueShowTheReviewDialog() {
        MainActivity main = AppFlow.startMain();
        // Moves the first install time four days back, which makes the review due, so Back shows
        // the review dialog instead of finishing.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - Duration.ofDays(4).toMillis();
        main.onBackPressed();
        Dialog review = ShadowDialog.getLatestDialog();
        assertTrue(review instanceof ReviewDialog);
        assertFalse(main.isFinishing());

        ((android.widget.RatingBar) review.findViewById(R.id.dialog_review_img_rate)).setRating(5);
        review.findViewById(R.id.dialog_review_bt_review).performClick();
        assertEquals("market://details?id=researchcenter.newversion.zendevel.easytouch", nextStarted(main).getDataString());
        assertTrue(PrefUtils.getBooleanPref(prefs(), "is_user_rate_app_five_star", false));
        // Rated: Back leaves normally.
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // A fresh launch still shows the review dialog from the rating row, even with the
        // five-star flag now stored.
        MainActivity other = AppFlow.startMain();
        other.findViewById(R.id.assistive_touch_setting_rating).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReviewDialog);
    }

    @Test
    public void donateThanksOnlyForACompletedPurchase() {
        MainActivity main = AppFlow.startMain();
        main.findViewById(R.id.assistive_touch_setting_donate).performClick();
        Dialog donate = ShadowDialog.getLatestDialog();
        assertTrue(donate instanceof DonateDialog);
        // With no purchase, the upgrade button hides the donate dialog and opens nothing new: the
        // latest dialog is still the donate one.
        donate.findViewById(R.id.dialog_donate_upgrade_button).performClick();
        idle();
        assertFalse(donate.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() == donate);

        // Once the store reports the product bought, the thank-you shows.
        BillingClient.markPurchasedForTest("purchase_assistive_touch_2020_upgrade_premium");
        // The finally clears the marked purchase even if an assertion fails, so the static billing
        // state does not carry into other tests.
        try {
            main.findViewById(R.id.assistive_touch_setting_donate).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_donate_upgrade_button).performClick();
            TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_default_new_message);
            assertEquals(main.getString(R.string.ios_dialog_content), message.getText().toString());
        } finally {
            BillingClient.clearPurchasesForTest();
        }
    }

    @Test
    public void uninstallRemovesDeviceAdminThenOpensTheUninstaller() {
        MainActivity main = AppFlow.startMain();
        DevicePolicyManager dpm = (DevicePolicyManager) main.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(main, EasyTouchDeviceAdminReceiver.class);
        // With the app's receiver active as device admin, the first confirm removes the admin, and
        // a second dialog's confirm starts the system uninstall for this package.
        shadowOf(dpm).setActiveAdmin(admin);
        main.findViewById(R.id.assistive_touch_setting_uninstall).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_default_new_bt_right).performClick();
        assertFalse(dpm.isAdminActive(admin));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_default_new_bt_right).performClick();
        Intent delete = nextStarted(main);
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + main.getPackageName(), delete.getDataString());
    }

    /** Starts the main screen against a local update server and tells whether the update dialog showed. */
    private boolean updateDialogFor(String json) throws Exception {
        // Clears recorded dialogs so a dialog from an earlier call in the same test cannot be
        // taken for this launch's update dialog.
        ShadowDialog.reset();
        // try-with-resources shuts the server down on every return path.
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody(json));
            server.start();
            // Stored before startMain, which keeps an existing URL instead of writing its
            // closed-port default.
            PrefUtils.setStringPref(prefs(), "UPDATE_CHECK_URL", server.url("/update.json").toString());
            MainActivity main = AppFlow.startMain();
            // Waits up to five seconds for the app to fetch the JSON; a null here means no check
            // was made, and the assertion fails.
            assertNotNull(server.takeRequest(5, java.util.concurrent.TimeUnit.SECONDS));
            // Then polls 20 times, 50 ms apart (about one second). The first showing DefaultDialog
            // decides the result by its message text; if none shows, the answer is false.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                idle();
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog instanceof DefaultDialog && dialog.isShowing()) {
                    TextView message = dialog.findViewById(R.id.dialog_default_new_message);
                    return main.getString(R.string.str_install_new_app_2nd).equals(message.getText().toString());
                }
            }
            return false;
        }
    }

    /**
     * Builds the update body with the version code as a number and the other fields as strings.
     * For example, update("normal", "true", 6) yields app_current_version_code 6, state "normal"
     * and popup "true", with full ads always "false".
     */
    private static String update(String state, String popup, int version) {
        return "{\"app_current_version_code\":" + version + ",\"app_current_state\":\"" + state
                + "\",\"app_new_package_if_app_was_suspended\":\"new.pkg\",\"app_should_show_update_popup\":\""
                + popup + "\",\"app_should_show_full_ads\":\"false\"}";
    }

    @Test
    public void updateCheckShowsDialogOnlyForANewerVersion() throws Exception {
        // Both checks run in one test, each against its own server and a freshly reset dialog
        // record.
        assertTrue(updateDialogFor(update("normal", "true", 6)));
        assertFalse(updateDialogFor(update("normal", "true", 5)));
    }

    @Test
    public void updateDecisionRules() throws Exception {
        // Outside the normal state the dialog shows whatever the version and popup flag say.
        assertTrue(updateDialogFor(update("suspended", "false", 1)));
        // A newer version with the popup turned off stays silent.
        assertFalse(updateDialogFor(update("normal", "false", 9)));
    }
}
