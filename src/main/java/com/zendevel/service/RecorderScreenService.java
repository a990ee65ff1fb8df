/*
 * Foreground service that records the screen to an MP4 file or takes a single screen capture,
 * driven by three intent actions. A start request enters the foreground, turns the consent Intent
 * into a MediaProjection, builds video and optional audio configs from preferences, and starts a
 * ScreenRecorder that draws from a reused VirtualDisplay. The recorder, projection and display are
 * shared fields. They are cleared by releaseRecorder, by projectionCallback when the system ends
 * the projection, and by onDestroy. A stop request releases the recorder and stops the service.
 */
package com.zendevel.service;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodecInfo;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import com.zendevel.screenrecorder.AudioConfig;
import com.zendevel.screenrecorder.EncoderConfig;
import com.zendevel.screenrecorder.RecorderNotification;
import com.zendevel.screenrecorder.ScreenCapturer;
import com.zendevel.screenrecorder.ScreenRecorder;
import com.zendevel.util.DeviceUtils;
import com.zendevel.util.PrefUtils;
import com.zendevel.util.dpreference.ProviderPreferences;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import researchcenter.newversion.zendevel.easytouch.R;

public class RecorderScreenService extends Service {
    private String logTag = "RecorderScreenService-----";
    private ScreenRecorder recorder;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private RecorderNotification notifications;
    private boolean recordAudio;
    private ProviderPreferences preferences;
    private Context context;

    @Override
    public void onCreate() {
        Log.d(logTag, "onCreate: ");
        super.onCreate();
        initialize();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(logTag, "onBind: ");
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(logTag, "onStartCommand: " + intent.getAction());
        // Requests without an action do nothing, and START_NOT_STICKY means the system will not
        // restart the service for them.
        if (intent == null || intent.getAction() == null)
            return Service.START_NOT_STICKY;

        // Actions are compared ignoring case.
        if (intent.getAction().equalsIgnoreCase("researchcenter.newversion.zendevel.easytouch.start_recorder")) {
            // Goes to the foreground before any projection work. Record and capture share
            // RecorderNotification.ID, so only one notification exists.
            startForeground(RecorderNotification.ID, notifications.createNotification());
            // This extra carries the screen-capture consent result that doRecord passes to
            // getMediaProjection.
            Intent data = intent.getParcelableExtra("researchcenter.newversion.zendevel.easytouchmy_recorder_intent_data");
            doRecord(data);
        } else if (intent.getAction().equalsIgnoreCase("researchcenter.newversion.zendevel.easytouch.stop_recorder")) {
            // The broadcast goes out before the recorder is released and the service stops.
            DeviceUtils.sendBroadcastAction("researchcenter.newversion.zendevel.easytouchrequest_update_icon_when_stop_recorder", context);
            stopRecording(RecorderScreenService.this);
            // true removes the foreground notification together with leaving the foreground state.
            stopForeground(true);
            stopSelf();
        } else if (intent.getAction().equalsIgnoreCase("researchcenter.newversion.zendevel.easytouch.start_capture_screen")) {
            startForeground(RecorderNotification.ID, notifications.createNotification());
            Intent data = intent.getParcelableExtra("researchcenter.newversion.zendevel.easytouchmy_capture_screen_intent_data");
            startCapture(data);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The surface is detached before the display is released.
        if (virtualDisplay != null) {
            virtualDisplay.setSurface(null);
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaProjection != null) {
            // The callback is unregistered before stop, so projectionCallback does not also run
            // for this teardown.
            mediaProjection.unregisterCallback(projectionCallback);
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    private void initialize() {
        context = this;
        preferences = DeviceUtils.getPreferences(context);
        notifications = new RecorderNotification(context);
        // The audio flag is read once per service instance. A preference change takes effect only
        // for a later instance.
        recordAudio = PrefUtils.getBooleanPref(preferences, "SCREEN_RECORDER_WITH_AUDIO", false);
    }

    private boolean hasRecordPermissions() {
        PackageManager pm = getPackageManager();
        String packageName = getPackageName();

        // Need RECORD_AUDIO permission?
        int permissionAudio = PackageManager.PERMISSION_GRANTED;
        if (recordAudio) {
            permissionAudio = pm.checkPermission(Manifest.permission.RECORD_AUDIO, packageName);
        }

        // Need WRITE_EXTERNAL_STORAGE permission?
        int permissionRecord = pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, packageName);

        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the OR is 0 only when both
        // checks are granted. When audio is off, permissionAudio stays granted and only storage
        // counts.
        return PackageManager.PERMISSION_GRANTED == (permissionAudio | permissionRecord);
    }

    private void doRecord(Intent intent) {
        // A start request while a recorder already exists acts as a toggle: it stops the current
        // recording instead of starting a new one.
        if (recorder != null) {
            Log.d(logTag, "doRecord: mRecorder != null");
            stopRecording(context);
        } else if (hasRecordPermissions()) {
            Log.d(logTag, "doRecord: mRecorder == null");
            // The projection is created once per service and reused by later recordings until
            // the system stops it. The consent is assumed to be RESULT_OK.
            if (mediaProjection == null) {
                MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                mediaProjection = projectionManager.getMediaProjection(Activity.RESULT_OK, intent);
                mediaProjection.registerCallback(projectionCallback, new Handler());
            }
            startRecording(mediaProjection);
        }

    }

    private void startCapture(Intent intent) {
        // ScreenCapturer receives the consent data and a callback. When that callback runs, it
        // cancels the notification and stops the service.
        new ScreenCapturer(this, intent, Activity.RESULT_OK, () -> stopCaptureService());
    }

    private void stopCaptureService() {
        notifications.cancel();
        stopForeground(true);
        stopSelf();
    }

    private void startRecording(MediaProjection projection) {
        EncoderConfig videoConfig = createVideoConfig();
        AudioConfig audioConfig = createAudioConfig();

        // Without a video config nothing starts. A null audio config only means there is no audio
        // track.
        if (videoConfig == null) return;

        File dir = getOutputDirectory();
        // If the output folder cannot be created, the run is handled like a denied projection,
        // which stops the service.
        if (!dir.exists() && !dir.mkdirs()) {
            handleProjectionDenied();
            return;
        }

        // The name combines a yyyyMMdd-HHmmss timestamp with the video size, for example
        // Screenshots-<timestamp>-720x1280.mp4.
        File file = new File(dir, "Screenshots-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US)
                .format(new Date()) + "-" + videoConfig.width + "x" + videoConfig.height + ".mp4");

        Log.d("@@", "Create recorder with :" + videoConfig + " \n " + audioConfig + "\n " + file);
        // The recorder is stored before the second permission check, so handleProjectionDenied can
        // release it when that check fails.
        recorder = createRecorder(projection, videoConfig, audioConfig, file);
        if (hasRecordPermissions()) {
            beginRecording();
        } else {
            handleProjectionDenied();
        }
    }

    private ScreenRecorder createRecorder(MediaProjection projection, EncoderConfig video, AudioConfig audio, File file) {
        // create recorder
        VirtualDisplay display = createVirtualDisplay(projection, video);

        ScreenRecorder recorder = new ScreenRecorder(video, audio, display, file.getAbsolutePath());
        // add mRecorder callback
        recorder.setCallback(new ScreenRecorder.RecorderCallback() {

            long startTime = 0;

            @Override
            public void onStop(Throwable exception) {
                // Runs on every stop. If there is an error, the partial file is deleted; otherwise
                // a media scan broadcast makes the file visible in the gallery.
                releaseRecorder();
                if (exception != null) {
                    exception.printStackTrace();
                    //noinspection ResultOfMethodCallIgnored
                    file.delete();
                } else { // Add to gallery
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                            .addCategory(Intent.CATEGORY_DEFAULT)
                            .setData(Uri.fromFile(file));
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onStart() {
                Log.d(logTag, "onStart: mNotifications.recording");
                notifications.updateRecordingTime(0);
            }

            @Override
            public void onRecording(long timeUs) {
                // The first timestamp becomes the baseline, and later ones are reported relative
                // to it divided by 1000. For example, a start of 2,000,000 and a current value of
                // 5,000,000 give 3000.
                if (startTime <= 0) {
                    startTime = timeUs;
                }
                long time = (timeUs - startTime) / 1000;
                notifications.updateRecordingTime(time);
            }
        });
        return recorder;
    }

    private VirtualDisplay createVirtualDisplay(MediaProjection projection, EncoderConfig video) {
        int flags = DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC;
        if (virtualDisplay == null) {
            // The display is created once with dpi 1 and no surface, and later recordings reuse
            // it.
            return virtualDisplay = projection.createVirtualDisplay("ScreenRecorder-display0",
                    video.width, video.height, 1 /*dpi*/,
                    flags, null /*surface*/, null, null);
        } else {
            // resize if size not matched
            Point size = new Point();
            virtualDisplay.getDisplay().getSize(size);
            // A changed orientation or resolution resizes the existing display. For example, a
            // 1280x720 display becomes 720x1280 for a portrait recording.
            if (size.x != video.width || size.y != video.height) {
                virtualDisplay.resize(video.width, video.height, 1);
            }
            return virtualDisplay;
        }
    }

    private EncoderConfig createVideoConfig() {
        String name = PrefUtils.getStringPref(preferences, "SCREEN_RECORDER_VIDEO_ENCODER", "");
        Log.d(logTag, "createVideoConfig: codec : " + name);
        // The default is an empty name, so this returns null only when the preference helper
        // itself returns null.
        if (name == null) return null;

        String mimeType = "video/avc"; // H.264 Advanced Video
        boolean isPortrait = false;
        int[] resolution = getVideoResolution();

        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        }
        // With the default "1280x720", resolution is {720, 1280}. Portrait gives a width of 720
        // and a height of 1280, and landscape gives 1280 by 720.
        int width = resolution[isPortrait ? 0 : 1];
        int height = resolution[isPortrait ? 1 : 0];
        int framerate = getVideoFrameRate();
        int iframe = getIFrameInterval();
        int bitrate = getVideoBitrate();
        MediaCodecInfo.CodecProfileLevel profileLevel = getAvcProfile();
        return new EncoderConfig(width, height, bitrate, framerate, iframe, name, mimeType, profileLevel);
    }

    private AudioConfig createAudioConfig() {
        // When audio is off, no audio config is built, whatever the encoder preference says.
        if (!recordAudio) return null;
        String name = PrefUtils.getStringPref(preferences, "SCREEN_RECORDER_AUDIO_ENCODER", "");
        if (name == null) return null;

        String mimeType = "audio/mp4a-latm";
        int bitrate = getAudioBitrate();
        int samplerate = getAudioSampleRate();
        int channels = getAudioChannels();
        int aacProfile = getAacProfile();
        return new AudioConfig(name, mimeType, bitrate, samplerate, channels, aacProfile);

    }

    private void stopRecording(Context context) {
        // Calling this with no active recorder does nothing.
        if (recorder == null) return;

        // The path is read before releaseRecorder sets the field to null.
        String path = recorder.getSavedPath();
        File file = new File(path);

        releaseRecorder();
        Toast.makeText(context, getString(R.string.recorder_stopped_saved_file) + " " + file, Toast.LENGTH_LONG).show();
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));

        // Temporarily replace the VM policy, then restore the previous one
        StrictMode.VmPolicy vmPolicy = StrictMode.getVmPolicy();
        try {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .build());
        } finally {
            StrictMode.setVmPolicy(vmPolicy);
        }
    }

    private void releaseRecorder() {
        // The notification is cancelled first. Calling this again is harmless because the recorder
        // is null-checked and then cleared.
        notifications.cancel();
        if (recorder != null) recorder.quit();
        recorder = null;
    }

    private static File getOutputDirectory() {
        // Output goes to the public Movies directory, inside a Screenshots subfolder.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Screenshots");
    }

    private void beginRecording() {
        if (recorder == null) return;
        recorder.start();
    }

    /**
     * When the system stops the projection, any active recorder is released, and the projection
     * and its display are dropped so that the next recording uses its own consent.
     */
    private MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            // Runs when the system ends the projection. It clears the recorder, display and
            // projection, so the next recording creates a fresh projection from new consent data.
            if (recorder != null) {
                releaseRecorder();
            }
            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }
            mediaProjection = null;
        }
    };

    private void handleProjectionDenied() {
        Toast.makeText(this, getString(R.string.permission_denied_screen_recorder_cancel), Toast.LENGTH_SHORT).show();
        // Sends the stop action to this same service, which releases state and calls stopSelf
        // through onStartCommand.
        Intent intent = new Intent(context, RecorderScreenService.class);
        intent.setAction("researchcenter.newversion.zendevel.easytouch.stop_recorder");
        context.startService(intent);
        if (recorder == null) return;
        releaseRecorder();
    }

    private int[] getVideoResolution() {
        String selectedResolutions = PrefUtils.getStringPref(preferences, "SCREEN_RECORDER_VIDEO_RESOLUTION", "1280x720");
        Log.d(logTag, "getSelectedWithHeight: " + selectedResolutions);
        String[] splitWidthHeight = selectedResolutions.split("x");

        // Any value that does not split into exactly two parts, such as "1280", throws
        // IllegalArgumentException.
        if (splitWidthHeight.length != 2) throw new IllegalArgumentException();
        // The order is reversed to height first, then width, which is what createVideoConfig's
        // index choice relies on.
        return new int[]{
                Integer.parseInt(splitWidthHeight[1]), Integer.parseInt(splitWidthHeight[0])
        };
    }

    private int getVideoFrameRate() {
        // A non-numeric preference makes parseInt throw NumberFormatException. The same holds for
        // the other string-parsed values below.
        return Integer.parseInt(PrefUtils.getStringPref(preferences, "SCREEN_RECORDER_VIDEO_FRAME_RATE", "30"));
    }

    private int getIFrameInterval() {
        return Integer.parseInt(PrefUtils.getStringPref(preferences, "SCREEN_RECORDER_VIDEO_IFRAME_INTERVAL", "1"));
    }

    private int getVideoBitrate() {
        String kbps = PrefUtils.getStringPref(preferences, "SCREEN_RECORDER_VIDEO_BITRATE", "3000");
        // The preference is stored in kilobits per second, so the default "3000" becomes
        // 3,000,000.
        return Integer.parseInt(kbps) * 1000;
    }

    private MediaCodecInfo.CodecProfileLevel getAvcProfile() {
        return DeviceUtils.parseProfileLevel(PrefUtils.getStringPref(preferences, "SCREEN_RECORDER_VIDEO_AVCPROFILE", "Default"));
    }

    private int getAudioBitrate() {
        int kbps = PrefUtils.getIntPref(preferences, "SCREEN_RECORDER_AUDIO_BITRATE", 80);
        // The default of 80 becomes 80,000.
        return kbps * 1000;
    }

    private int getAudioSampleRate() {
        return PrefUtils.getIntPref(preferences, "SCREEN_RECORDER_AUDIO_SAMPLE_RATE", 44100);
    }

    private int getAacProfile() {
        MediaCodecInfo.CodecProfileLevel profileLevel = DeviceUtils.parseProfileLevel(PrefUtils.getStringPref(preferences, "SCREEN_RECORDER_AUDIO_AACPROFILE", "Default"));
        // If the profile preference cannot be parsed, AACObjectMain is used.
        return profileLevel == null ? MediaCodecInfo.CodecProfileLevel.AACObjectMain : profileLevel.profile;
    }

    private int getAudioChannels() {
        String channels = PrefUtils.getStringPref(preferences, "SCREEN_RECORDER_AUDIO_CHANNEL", "1");
        return Integer.parseInt(channels);
    }
}
