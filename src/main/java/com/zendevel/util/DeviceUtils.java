/*
 * Groups static helpers that share no state, except the lazily filled codec name tables and the ad
 * flags. Intent helpers pick a target activity, add FLAG_ACTIVITY_NEW_TASK where a non-activity
 * context may call them, and in most cases only start it when it resolves or the failure is
 * caught. Permission helpers compare checkSelfPermission results against PERMISSION_GRANTED.
 * findEncodersAsync runs findEncodersByType on an AsyncTask and returns the array to the listener
 * on the main thread. The name tables are built by reflection over MediaCodecInfo constants the
 * first time a converter needs them, and back profileLevelToString, parseProfileLevel,
 * getAacProfileNames and colorFormatToString.
 */
package com.zendevel.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.zendevel.datamodel.AppEntry;
import com.zendevel.easytouch.EasyTouchApplication;
import com.zendevel.util.dpreference.ProviderPreferences;
import com.jaredrummler.android.device.DeviceName;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import researchcenter.newversion.zendevel.easytouch.R;

/**
 * Static helpers for device checks, permissions, intents and media-codec lookups. The showAds flag
 * gates ad loading and showing in AdsManager.
 */
public class DeviceUtils {
    /**
     * Read by AdsManager when it is constructed and again before each show.
     */
    public static boolean showAds = true;
    public static boolean showFullAds = true;

    private static String TAG = "Utils---";

    /**
     * Returns the application's shared instance when it is set; otherwise it builds a new
     * ProviderPreferences on every call, with nothing cached.
     */
    public static ProviderPreferences getPreferences(Context context) {
        if (EasyTouchApplication.preferences != null) {
            return EasyTouchApplication.preferences;
        }
        return new ProviderPreferences(context, "researchcenter.newversion.zendevel.easytouch.pref");
    }

    /**
     * Falls back to a market: details intent when the package has no launch intent; if nothing
     * handles that URI, startActivity throws ActivityNotFoundException to the caller.
     */
    public static void openApp(Context context, String appPackage) {
        final PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(appPackage);

        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + appPackage));
        }
        // Needed because callers may pass a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    public static void openPrivacyPolicy(Context context) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/home"));
        try {
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(browserIntent);
        } catch (ActivityNotFoundException anf) {

        }
    }


    /**
     * The DeviceName lookup reports back through the callback, which builds the mail with device
     * details; if request itself throws, a plain mail without those details is opened instead.
     */
    public static void sendReport(Context context) {
        try {
            DeviceName.with(context).request((deviceInfo, exception) -> DeviceUtils.sendReportWithDeviceInfo(context, deviceInfo, exception));
        }catch (Exception ignored){
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:support@mail.example"));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " Report");
            context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.app_name) + " Report"));
        }
    }

    /**
     * The body lists the device fields and SDK level, then ends with a prompt line where the user
     * types the problem.
     */
    private static void sendReportWithDeviceInfo(Context context, DeviceName.DeviceInfo deviceInfo, Exception exception) {
        String manufacturer = "Manufacturer: " + deviceInfo.manufacturer;
        String marketName = "MarketName: " + deviceInfo.marketName;
        String model = "Model: " + deviceInfo.model;
        String codeName = "Codename: " + deviceInfo.codename;
        String deviceName =  "DeviceName:"+ deviceInfo.getName();

        String version  = "Version SDK: " + Build.VERSION.SDK_INT;

        String messageContent = "Device info:\n"
                + "App version: 5 - 1.1.5\n"
                + manufacturer + "\n"
                + marketName + "\n"
                + model + "\n"
                + codeName + "\n"
                + deviceName + "\n"
                + version + "\n"
                + "Your problem detail:  ";

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:support@mail.example"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " Report");
        emailIntent.putExtra(Intent.EXTRA_TEXT, messageContent);
        context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.app_name) + " Report"));
    }

    /**
     * Any failure, including a null manufacturer, is caught, so the result is then false.
     */
    public static boolean isOppo() {
        boolean isOppo = false;
        try {
            String manufacturer = Build.MANUFACTURER.toLowerCase();
            isOppo = manufacturer.contains("oppo");
        } catch (Throwable e) {

        }
        return isOppo;
    }

    public static int getOverlayWindowType() {
        int type;

        // The condition reduces to SDK_INT >= O: on API 25 the first part holds but the second
        // fails, giving TYPE_SYSTEM_ERROR, and from API 26 TYPE_APPLICATION_OVERLAY is used, the
        // overlay type the platform requires there.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 || isOppo()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }

        return type;
    }


    /**
     * Check if the write external storage permission was denied or not.
     *
     * @param context The context given.
     * @return true, if the permission was denied, otherwise false.
     */
    public static boolean isWriteStorageDenied(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Check if any of the storage or audio permissions was denied.
     *
     * @param context The context given.
     * @return true, if any of the permissions was denied, otherwise false.
     */
    public static boolean hasAnyMediaPermissionMissing(Context context) {
        boolean isReadExternalStorageDenied = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        boolean isWriteExternalStorageDenied = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        boolean isRecordAudioDenied = ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED;
        boolean isModifyAudioSettingsDenied = ActivityCompat.checkSelfPermission(context, Manifest.permission.MODIFY_AUDIO_SETTINGS) != PackageManager.PERMISSION_GRANTED;

        // All four checks run; one missing permission is enough to return true.
        return isReadExternalStorageDenied || isWriteExternalStorageDenied || isRecordAudioDenied || isModifyAudioSettingsDenied;
    }


    /**
     * Check if the camera permission was granted or not.
     * <p>
     * Always returns true when the SDK is lower than {@link Build.VERSION_CODES#M}
     *
     * @param context The context given.
     * @return true, if the camera permission is granted, otherwise false.
     */
    public static boolean hasCameraPermission(Context context) {
        // The short-circuit keeps Context.checkSelfPermission, added in API 23, from being called
        // on older releases, where permissions are granted at install.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Same pattern as hasCameraPermission: below API 23 the result is true without a runtime
     * check.
     */
    public static boolean hasWriteStoragePermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Check if the microphone permissions were granted or not.
     *
     * @param context The context given.
     * @return true, if the microphone permissions are granted, otherwise false.
     */
    public static boolean hasAudioPermissions(Context context) {
        // Both audio permissions must be granted for true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                        context.checkSelfPermission(Manifest.permission.MODIFY_AUDIO_SETTINGS) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Check is any given service is running or not
     *
     * @param context  The context called
     * @param serviceClass The class of the given service
     * @return true if running, otherwise false.
     */
    public static boolean isServiceRunning(final Context context, Class<?> serviceClass) {
        // From API 26 this lists only the app's own services, so serviceClass should belong to this
        // app.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Integer.MAX_VALUE asks for every running service; matching is by fully qualified class
        // name.
        for (ActivityManager.RunningServiceInfo service :
                manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses exact equality on the lowercased manufacturer, so a manufacturer string with extra
     * words does not match.
     */
    public static boolean isKnownAutoStartVendor() {
        String[] autoStartVendors = {"xiaomi", "oppo", "vivo", "letv", "honor"};
        String buildManufacturer = Build.MANUFACTURER.toLowerCase();

        for (String name : autoStartVendors) {
            if (name.equals(buildManufacturer)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Chooses a vendor-specific settings activity by component name from the lowercased
     * manufacturer; the context is expected to be an Activity, both for startActivity without
     * NEW_TASK and for the transition cast.
     */
    public static void openAutoStartSettings(Context context) {
        try {
            Intent intent = new Intent();
            String[] autoStartVendors = {"xiaomi", "oppo", "vivo", "letv", "honor"};
            String buildManufacturer = Build.MANUFACTURER.toLowerCase();
            if (autoStartVendors[0].equalsIgnoreCase(buildManufacturer)) {
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            } else if (autoStartVendors[1].equalsIgnoreCase(buildManufacturer)) {
                intent.setComponent(new ComponentName("com.coloros.safecenter",
                        "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            } else if (autoStartVendors[2].equalsIgnoreCase(buildManufacturer)) {
                intent.setComponent(new ComponentName("com.vivo.permissionmanager",
                        "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            } else if (autoStartVendors[3].equalsIgnoreCase(buildManufacturer)) {
                intent.setComponent(new ComponentName("com.letv.android.letvsafe",
                        "com.letv.android.letvsafe.AutobootManageActivity"));
            } else if (autoStartVendors[4].equalsIgnoreCase(buildManufacturer)) {
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            }

            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // Starts only if the package manager resolves the component, so devices without that
            // settings screen get no call.
            if (list.size() > 0) {
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.my_anim_fade_in, R.anim.my_anim_fade_out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isMiui11() {
        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection; invoke
            // ignores the receiver for a static method.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            String miuiV = (String) get.invoke(c, "ro.miui.ui.version.name");

            // True when the property value contains "11" anywhere; any reflection failure falls
            // through to false.
            return miuiV != null && miuiV.contains("11");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isAccessibilityServiceEnabled(Context context, Class service) {
        String enabledServices = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // The secure setting is a colon-separated list of enabled components, so this is a
        // substring test on the class name; null means none are enabled.
        return enabledServices != null && enabledServices.contains(service.getName());
    }

    public static void sendBroadcastAction(String action, Context context) {
        Intent intent = new Intent();
        intent.setAction(action);
        // Implicit broadcast carrying only the action; which receivers get it is up to the
        // platform.
        context.sendBroadcast(intent);
    }

    /**
     * Linear scan that skips null entries; the first item with a matching id wins, and null is
     * returned when none match.
     */
    public static AppEntry findItemById(int id, ArrayList<AppEntry> list) {
        for (AppEntry item : list) {
            if (item != null && item.getAppId() == id) {
                return item;
            }
        }
        return null;
    }

    public static void setAppLocale(Context context, Locale locale) {
        // Also changes the process-wide default locale, which affects later formatting, not just
        // this context's resources.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        conf.locale = locale;
        // Updates only the resources of the given context.
        resources.updateConfiguration(conf, dm);
    }

    /**
     * Resolves to a Screenshots folder under the public Movies directory.
     */
    public static String getScreenshotDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
                + "/Screenshots";

    }

    /**
     * The listener is called on the main thread once the background query finishes.
     */
    public static void findEncodersAsync(String mimeType, OnResultListener listener) {
        new EncoderQueryTask(listener).execute(mimeType);
    }

    /**
     * Scans every codec on the device; an encoder counts as supporting mimeType when
     * getCapabilitiesForType does not throw IllegalArgumentException.
     */
    public static MediaCodecInfo[] findEncodersByType(String mimeType) {
        MediaCodecList list = new MediaCodecList(MediaCodecList.ALL_CODECS);
        List<MediaCodecInfo> result = new ArrayList<MediaCodecInfo>();
        MediaCodecInfo[] infos = list.getCodecInfos();

        for (int j=0; j<infos.length;j++) {
            MediaCodecInfo info = infos[j];
            if (!info.isEncoder()) {
                continue;
            }

            try {
                Log.d(TAG, "findEncodersByType: info : "+info.getName());
                MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType(mimeType);
                Log.d(TAG, "findEncodersByType: cap : "+caps.toString());
                if(caps == null){
                    continue;
                }
                Log.d(TAG, "findEncodersByType: add info : "+info.getName());
                result.add(info);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "findEncodersByType: info exception : "+info.getName());
                // type is not supported
            }
        }

        // Keeps the platform's codec order; the array is empty when nothing matches.
        return result.toArray(new MediaCodecInfo[result.size()]);
    }


    public static String profileLevelToString(MediaCodecInfo.CodecProfileLevel pl) {
        String profile = null, level = null;
        // initProfileLevelNames fills all three tables at once, so an empty table is what triggers
        // the first fill.
        if (avcProfiles.size() == 0 || avcLevels.size() == 0) {
            initProfileLevelNames();
        }
        int index = avcProfiles.indexOfKey(pl.profile);
        if (index >= 0) {
            profile = avcProfiles.valueAt(index);
        }
        index = avcLevels.indexOfKey(pl.level);
        if (index >= 0) {
            level = avcLevels.valueAt(index);
        }
        // Unknown values fall back to their decimal numbers: a known profile with an unlisted
        // level gives "<profile constant name>-<level number>".
        return (profile == null ? String.valueOf(pl.profile) : profile)
                + '-' + (level == null ? String.valueOf(pl.level) : level);
    }

    public static String[] getAacProfileNames() {
        if (aacProfiles.size() == 0) {
            initProfileLevelNames();
        }
        // SparseArray keeps keys in ascending order, so names come out sorted by profile value,
        // not alphabetically.
        String[] names = new String[aacProfiles.size()];
        for (int i = 0; i < aacProfiles.size(); ++i) {
            names[i] = aacProfiles.valueAt(i);
        }
        return names;
    }

    /**
     * Parses "PROFILE" or "PROFILE-LEVEL", where each part is a constant name or a decimal number;
     * e.g. "66-8" gives profile 66 and level 8, and returns null when a part cannot be resolved.
     */
    public static MediaCodecInfo.CodecProfileLevel parseProfileLevel(String profileLevel) {
        if (avcProfiles.size() == 0 || avcLevels.size() == 0 || aacProfiles.size() == 0) {
            initProfileLevelNames();
        }
        String profileName, levelName = null;
        int separatorIndex = profileLevel.indexOf('-');
        // Splits at the first '-' only when it is not the first character, so "-5" stays a whole
        // profile name, parses to -5, and is then rejected by the check below.
        if (separatorIndex > 0) {
            profileName = profileLevel.substring(0, separatorIndex);
            levelName = profileLevel.substring(separatorIndex + 1);
        } else {
            profileName = profileLevel;
        }
        MediaCodecInfo.CodecProfileLevel pl = new MediaCodecInfo.CodecProfileLevel();
        if (profileName.startsWith("AVC")) {
            // An unknown name yields -1 from indexOfValue, which the profile <= 0 check turns into
            // null.
            pl.profile = indexOfValue(avcProfiles, profileName);
        } else if (profileName.startsWith("AAC")) {
            pl.profile = indexOfValue(aacProfiles, profileName);
        } else {
            try {
                pl.profile = Integer.parseInt(profileName);
            } catch (NumberFormatException ignored) {
                return null;
            }
        }
        // Without a level part the level keeps its default of 0, which the final check accepts.
        if (levelName != null) {
            if (levelName.startsWith("AVC")) {
                pl.level = indexOfValue(avcLevels, levelName);
            } else {
                try {
                    pl.level = Integer.parseInt(levelName);
                } catch (NumberFormatException ignored) {
                    return null;
                }
            }
        }
        // Profile must be positive and level non-negative; anything else returns null.
        if (pl.profile <= 0 || pl.level < 0) {
            return null;
        }
        return pl;
    }

    /**
     * Returns the key of the first entry whose value matches, or -1 when none does.
     */
    private static <T> int indexOfValue(SparseArray<T> sa, T value) {
        for (int i = 0, n = sa.size(); i < n; ++i) {
            T v = sa.valueAt(i);
            if (v == value || v.equals(value)) {
                return sa.keyAt(i);
            }
        }
        return -1;
    }

    private static void initProfileLevelNames() {
        for (Field f : MediaCodecInfo.CodecProfileLevel.class.getFields()) {
            // Skips only fields that are neither static nor final; the instance fields profile and
            // level are skipped, while the public constants pass.
            if ((f.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == 0) {
                continue;
            }
            String name = f.getName();
            SparseArray<String> ref = null;
            // The name prefix picks the target table; other constants are ignored.
            if (name.startsWith("AVCProfile")) {
                ref = avcProfiles;
            } else if (name.startsWith("AVCLevel")) {
                ref = avcLevels;
            } else if (name.startsWith("AACObject")) {
                ref = aacProfiles;
            } else {
                continue;
            }
            try {
                int value = f.getInt(null);
                // If two constants share a value, the last one seen wins, and getFields returns
                // fields in no fixed order.
                ref.put(value, name);
            } catch (IllegalAccessException e) {
                // ignore
            }
        }
    }

    /**
     * Public, process-wide tables keyed by constant value and holding constant names; they are
     * empty until a converter method first fills them.
     */
    public static SparseArray<String> aacProfiles = new SparseArray<String>();
    public static SparseArray<String> avcProfiles = new SparseArray<String>();
    public static SparseArray<String> avcLevels = new SparseArray<String>();
    public static SparseArray<String> colorFormats = new SparseArray<String>();

    public static String colorFormatToString(int value) {
        if (colorFormats.size() == 0) {
            initColorFormatNames();
        }
        int index = colorFormats.indexOfKey(value);
        if (index >= 0) {
            return colorFormats.valueAt(index);
        } else {
            // An unlisted value is printed as lowercase hex without padding; e.g. 4096 would print
            // as 0x1000.
            return "0x" + Integer.toHexString(value);
        }
    }

    private static void initColorFormatNames() {
        // Same modifier rule as initProfileLevelNames; only COLOR_ constants are stored.
        for (Field f : MediaCodecInfo.CodecCapabilities.class.getFields()) {
            if ((f.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == 0) {
                continue;
            }
            String name = f.getName();
            if (name.startsWith("COLOR_")) {
                try {
                    int value = f.getInt(null);
                    colorFormats.put(value, name);
                } catch (IllegalAccessException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Names come back in the same order as the input array.
     */
    public static String[] getCodecNames(MediaCodecInfo[] codecInfos) {
        String[] names = new String[codecInfos.length];
        for (int i = 0; i < codecInfos.length; ++i) {
            names[i] = codecInfos[i].getName();
        }
        return names;
    }

    /**
     * Called on the main thread from onPostExecute.
     */
    public interface OnResultListener {
        void onResult(MediaCodecInfo[] codecs);
    }

    /**
     * doInBackground runs the codec scan on a worker thread, and onPostExecute passes the result
     * to the listener on the main thread; the listener must not be null.
     */
    public static final class EncoderQueryTask extends AsyncTask<String, Void, MediaCodecInfo[]> {
        private OnResultListener listener;

        EncoderQueryTask(OnResultListener listener) {
            this.listener = listener;
        }

        protected MediaCodecInfo[] queryEncoders(String... mimeTypes) {
            // Only the first mime type is used; an empty argument array throws
            // ArrayIndexOutOfBoundsException.
            return findEncodersByType(mimeTypes[0]);
        }

        protected void deliverResult(MediaCodecInfo[] result) {
            this.listener.onResult(result);
        }

        @Override
        protected void onPostExecute(MediaCodecInfo[] mediaCodecInfos) {
            deliverResult(mediaCodecInfos);
        }

        @Override
        protected MediaCodecInfo[] doInBackground(String... strings) {
            return queryEncoders(strings);
        }
    }
}
