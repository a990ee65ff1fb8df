/*
 * Drives RecorderScreenActivity's settings and RecorderScreenService's recording against fake
 * encoders. Setup registers the device codecs and gives each encoder a Robolectric codec that
 * copies input to output and records its configured MediaFormat in the shared configured map.
 * Tests read that map after a recording to see what the service asked for. Recordings start with
 * an intent carrying ProjectionConsent data. awaitRecordingEnd then polls, idling the main looper,
 * until the video encoder was configured and the output folder is empty again.
 */
package com.zendevel.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.Display;
import android.view.Surface;

import com.zendevel.AppFlow;
import com.zendevel.dialog.CountDownSettingDialog;
import com.zendevel.easytouch.MainActivity;
import com.zendevel.easytouch.RequestPermissionActivity;
import com.zendevel.screenrecorder.view.NamedSpinner;
import com.zendevel.service.RecorderScreenService;
import com.zendevel.util.DeviceUtils;
import com.zendevel.util.PrefUtils;
import com.zendevel.util.dpreference.ProviderPreferences;
import com.zendevel.widget.ControlCenterSettingItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import researchcenter.newversion.zendevel.easytouch.R;

/**
 * Recorder settings (job 6) and RecorderScreenService's recording (job 15). The host has no
 * input surface for the video encoder, so a recording runs until the encoders are configured and
 * then ends with that error.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderScreenTest {
    /**
     * Prefix of the service's actions, for example ACTION + "stop_recorder"; some extras and
     * broadcasts instead use the package name with no trailing dot.
     */
    private static final String ACTION = "researchcenter.newversion.zendevel.easytouch.";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ProviderPreferences preferences = DeviceUtils.getPreferences(app);
    // Formats the device's encoders were configured with, by codec name.
    private final Map<String, MediaFormat> configured = new ConcurrentHashMap<>();
    private File output;

    @Before
    public void registerEncoders() {
        AppFlow.registerDeviceCodecs();
        for (String name : new String[]{AppFlow.VIDEO_ENCODER, AppFlow.AUDIO_ENCODER}) {
            // 4096-byte input and output buffers. process echoes input into output, and
            // onConfigured stores the format under the codec name in a concurrent map, which the
            // test thread polls while recording runs.
            ShadowMediaCodec.addEncoder(name, new ShadowMediaCodec.CodecConfig(4096, 4096, new ShadowMediaCodec.CodecConfig.Codec() {
                @Override
                public void process(ByteBuffer in, ByteBuffer out) {
                    out.put(in);
                }

                @Override
                public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                    configured.put(name, format);
                }
            }));
        }
        // A phone grants this only to targets below 29 (and writes to the storage root only for them).
        assertTrue(app.getApplicationInfo().targetSdkVersion < 29);
        // Granted to every test because the recording's file lives in shared storage under
        // Movies/Screenshots.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @Test
    public void recorderRowStoresWhatTheServiceReads() throws Exception {
        MainActivity main = AppFlow.startMain();
        main.findViewById(R.id.assistive_touch_setting_recorder).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RecorderScreenActivity.class.getName(), next.getComponent().getClassName());
        RecorderScreenActivity screen = Robolectric.buildActivity(RecorderScreenActivity.class, next).setup().visible().get();

        // choose picks each option by its shown text and fails if no item matches. Bitrates are in
        // kbps: 6000 later appears as 6_000_000 and 128 as 128_000.
        choose(screen, R.id.recorder_resolution, "1920x1080");
        choose(screen, R.id.recorder_video_bitrate, "6000");
        choose(screen, R.id.recorder_frame_rate, "60");
        choose(screen, R.id.recorder_iframe_interval, "2");
        choose(screen, R.id.recorder_avc_profile, "AVCProfileHigh-AVCLevel31");
        choose(screen, R.id.recorder_audio_bitrate, "128");
        choose(screen, R.id.recorder_sample_rate, "48000");
        choose(screen, R.id.recorder_channels, "2");
        choose(screen, R.id.recorder_aac_profile, "AACObjectLC");
        // Audio without microphone permission asks for it first.
        ((ControlCenterSettingItem) screen.findViewById(R.id.recorder_with_audio)).getSwitchBtn().setChecked(true);
        Intent ask = shadowOf(screen).getNextStartedActivity();
        assertEquals(RequestPermissionActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("INTENT_EXTRA_GRANT_VOICE_PERMISSION", ask.getAction());
        // The countdown row opens its own setting dialog rather than a spinner.
        screen.findViewById(R.id.recorder_countdown).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CountDownSettingDialog);
        // The stored video encoder position stays 0, the first entry.
        assertEquals(0, PrefUtils.getIntPref(preferences, "SCREEN_RECORDER_VIDEO_ENCODER_POSITION", -1));
        // Opened again, the screen shows what was stored.
        RecorderScreenActivity again = Robolectric.buildActivity(RecorderScreenActivity.class, next).setup().get();
        // The cast to Object makes the call resolve to String.valueOf(Object) rather than the
        // char[] overload a generic return could select.
        assertEquals("AVCProfileHigh-AVCLevel31", String.valueOf((Object) ((NamedSpinner) again.findViewById(R.id.recorder_avc_profile)).getSelectedItem()));
        assertTrue(((ControlCenterSettingItem) again.findViewById(R.id.recorder_with_audio)).getSwitchBtn().isChecked());

        // Microphone access is granted now, so the recording also configures the AAC encoder with
        // the stored audio choices.
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        startRecorder();
        awaitRecordingEnd();
        // The stored 1920x1080 comes out as 1080 wide by 1920 high on this portrait screen;
        // profile and level arrive as the chosen High and 3.1.
        MediaFormat video = configured.get(AppFlow.VIDEO_ENCODER);
        assertEquals(1080, video.getInteger(MediaFormat.KEY_WIDTH)); // portrait
        assertEquals(1920, video.getInteger(MediaFormat.KEY_HEIGHT));
        assertEquals(6_000_000, video.getInteger(MediaFormat.KEY_BIT_RATE));
        assertEquals(60, video.getInteger(MediaFormat.KEY_FRAME_RATE));
        assertEquals(2, video.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL));
        assertEquals(CodecProfileLevel.AVCProfileHigh, video.getInteger(MediaFormat.KEY_PROFILE));
        assertEquals(CodecProfileLevel.AVCLevel31, video.getInteger(MediaFormat.KEY_LEVEL));
        // Audio: 128 kbps becomes 128_000, and the sample rate, channel count and AAC profile pass
        // through unchanged.
        MediaFormat audio = configured.get(AppFlow.AUDIO_ENCODER);
        assertEquals(128_000, audio.getInteger(MediaFormat.KEY_BIT_RATE));
        assertEquals(48000, audio.getInteger(MediaFormat.KEY_SAMPLE_RATE));
        assertEquals(2, audio.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
        assertEquals(CodecProfileLevel.AACObjectLC, audio.getInteger(MediaFormat.KEY_AAC_PROFILE));
    }

    @Test
    public void startRecorderRecordsAsFarAsTheHostAllowsAndStopEndsTheService() throws Exception {
        // Names the registered encoder directly instead of choosing it on the settings screen.
        PrefUtils.setStringPref(preferences, "SCREEN_RECORDER_VIDEO_ENCODER", AppFlow.VIDEO_ENCODER);
        ServiceController<RecorderScreenService> controller = startRecorder();
        RecorderScreenService service = controller.get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The foreground notification's first action is a PendingIntent whose saved intent carries
        // the stop action.
        assertEquals(ACTION + "stop_recorder", shadowOf(notification.actions[0].actionIntent).getSavedIntent().getAction());
        Display[] displays = ((DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE)).getDisplays();
        // The newest display is the virtual one the recorder created, named after display index 0.
        assertEquals("ScreenRecorder-display0", displays[displays.length - 1].getName());
        awaitRecordingEnd();
        // Once the recording has ended on the host's configure error, no notification remains.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertFalse(configured.containsKey(AppFlow.AUDIO_ENCODER)); // audio is off by default

        // A stop command on the same controller, start id 2, stops the service and its foreground
        // state, and broadcasts the icon-update action.
        controller.withIntent(new Intent(app, RecorderScreenService.class).setAction(ACTION + "stop_recorder")).startCommand(0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals("researchcenter.newversion.zendevel.easytouchrequest_update_icon_when_stop_recorder",
                shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void captureScreenOpensItsDisplayWithTheConsentData() {
        // The whole screen, bars included, is captured.
        ShadowDisplay screen = shadowOf(ShadowDisplay.getDefaultDisplay());
        // The real height is 100 px taller than the app's visible height; the capture display is
        // expected to take the real size.
        screen.setRealHeight(ShadowDisplay.getDefaultDisplay().getHeight() + 100);
        Point real = new Point();
        ShadowDisplay.getDefaultDisplay().getRealSize(real);
        Intent capture = new Intent(app, RecorderScreenService.class).setAction(ACTION + "start_capture_screen")
                .putExtra("researchcenter.newversion.zendevel.easytouchmy_capture_screen_intent_data", ProjectionConsent.data());
        // The capture action reads its consent from a different extra key than the recorder does.
        RecorderScreenService service = Robolectric.buildService(RecorderScreenService.class, capture).create().startCommand(0, 1).get();
        Display[] displays = ((DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE)).getDisplays();
        // The capture display is named "Screenshot_" and is as tall as the real screen.
        assertEquals("Screenshot_", displays[displays.length - 1].getName());
        assertEquals(real.y, displays[displays.length - 1].getHeight());
    }

    @Test
    public void aRecordingAfterTheSystemStoppedTheProjectionUsesTheNewConsent() throws Exception {
        PrefUtils.setStringPref(preferences, "SCREEN_RECORDER_VIDEO_ENCODER", AppFlow.VIDEO_ENCODER);
        ServiceController<RecorderScreenService> controller = startRecorder();
        awaitRecordingEnd();
        Display[] before = ((DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE)).getDisplays();
        // Acts as the system ending the projection through the callback recorded at start; idling
        // lets the service handle it on the main thread.
        ProjectionConsent.systemSide.onStop();
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared so the next awaitRecordingEnd waits for the new recording's configure rather
        // than seeing the old one's.
        configured.clear();
        controller.withIntent(startIntent()).startCommand(0, 2);
        Display[] after = ((DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE)).getDisplays();
        // The new start brings fresh consent data and creates another virtual display, so the
        // newest display id changes.
        assertNotEquals(before[before.length - 1].getDisplayId(), after[after.length - 1].getDisplayId());
        awaitRecordingEnd();
    }

    @Test
    public void aSecondStartWhileRecordingStopsTheRecording() throws Exception {
        PrefUtils.setStringPref(preferences, "SCREEN_RECORDER_VIDEO_ENCODER", AppFlow.VIDEO_ENCODER);
        // onStartCommand is called directly, twice, with no idling between the calls.
        RecorderScreenService service = Robolectric.buildService(RecorderScreenService.class).create().get();
        Intent start = startIntent();
        service.onStartCommand(start, 0, 1);
        // The recorder reports its end on the main thread, which has not run yet.
        service.onStartCommand(start, 0, 2);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.recorder_stopped_saved_file)));
        // No resolution is stored here, and the saved file name ends in 720x1280.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("-720x1280.mp4"));
        awaitRecordingEnd();
    }

    @Test
    public void landscapeRecordsTheStoredResolutionAsIs() throws Exception {
        // Landscape qualifier: the stored 854x480 is used as given, with no portrait swap.
        RuntimeEnvironment.setQualifiers("+land");
        PrefUtils.setStringPref(preferences, "SCREEN_RECORDER_VIDEO_ENCODER", AppFlow.VIDEO_ENCODER);
        PrefUtils.setStringPref(preferences, "SCREEN_RECORDER_VIDEO_RESOLUTION", "854x480");
        startRecorder();
        awaitRecordingEnd();
        MediaFormat video = configured.get(AppFlow.VIDEO_ENCODER);
        assertEquals(854, video.getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(480, video.getInteger(MediaFormat.KEY_HEIGHT));
        assertEquals(3_000_000, video.getInteger(MediaFormat.KEY_BIT_RATE)); // "3000" kbps by default
    }

    @Test
    public void configsGiveTheEncoderFormats() {
        CodecProfileLevel main = new CodecProfileLevel();
        main.profile = CodecProfileLevel.AVCProfileMain;
        // A profile-level with only the profile set yields a profile key but no level key.
        MediaFormat video = new EncoderConfig(1280, 720, 3_000_000, 30, 1, "enc", "video/avc", main).toFormat();
        assertEquals("video/avc", video.getString(MediaFormat.KEY_MIME));
        // The video format asks for surface input colour.
        assertEquals(android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface, video.getInteger(MediaFormat.KEY_COLOR_FORMAT));
        assertEquals(CodecProfileLevel.AVCProfileMain, video.getInteger(MediaFormat.KEY_PROFILE));
        assertFalse(video.containsKey(MediaFormat.KEY_LEVEL)); // profile given without a level
        // A null profile-level leaves out the profile key as well.
        assertFalse(new EncoderConfig(1280, 720, 1, 30, 1, "enc", "video/avc", null).toFormat().containsKey(MediaFormat.KEY_PROFILE));

        // AudioConfig passes bit rate, sample rate, channel count and AAC profile into the format
        // unchanged.
        MediaFormat audio = new AudioConfig("enc", "audio/mp4a-latm", 80_000, 44100, 1, CodecProfileLevel.AACObjectMain).toFormat();
        assertEquals("audio/mp4a-latm", audio.getString(MediaFormat.KEY_MIME));
        assertEquals(80_000, audio.getInteger(MediaFormat.KEY_BIT_RATE));
        assertEquals(44100, audio.getInteger(MediaFormat.KEY_SAMPLE_RATE));
        assertEquals(1, audio.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
        assertEquals(CodecProfileLevel.AACObjectMain, audio.getInteger(MediaFormat.KEY_AAC_PROFILE));
    }

    private Intent startIntent() {
        // The consent extra key is the package name followed by my_recorder_intent_data, with no
        // separator; every call builds a fresh token.
        return new Intent(app, RecorderScreenService.class).setAction(ACTION + "start_recorder")
                .putExtra("researchcenter.newversion.zendevel.easytouchmy_recorder_intent_data", ProjectionConsent.data());
    }

    private ServiceController<RecorderScreenService> startRecorder() {
        // create, then onStartCommand with start id 1; tests keep the controller to send later
        // commands to the same service.
        return Robolectric.buildService(RecorderScreenService.class, startIntent()).create().startCommand(0, 1);
    }

    /**
     * Waits until the video encoder was configured (the file exists by then) and the service,
     * told of the end, deleted the unfinished file.
     */
    private void awaitRecordingEnd() throws InterruptedException {
        // dir.list() returns null if the folder does not exist, which would throw inside the
        // second wait.
        File dir = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_MOVIES), "Screenshots");
        await(() -> configured.containsKey(AppFlow.VIDEO_ENCODER));
        await(() -> dir.list().length == 0);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 checks, 10 ms apart (about five seconds), idling the main looper each time so
        // the service can handle what the recorder posts there; the final assertion fails if the
        // condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void choose(RecorderScreenActivity screen, int id, String value) {
        NamedSpinner spinner = screen.findViewById(id);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // The scan continues after a match, so with duplicate labels the last matching
            // position wins; no match leaves the selection as it was, and the assertion fails.
            if (value.equals(String.valueOf(spinner.getAdapter().getItem(i)))) spinner.setSelectedPosition(i);
        }
        assertEquals(value, String.valueOf((Object) spinner.getSelectedItem()));
        // Runs work posted by the selection before the next choice or assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
