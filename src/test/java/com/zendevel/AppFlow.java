/*
 * Test helpers that take the app along the user's own path under Robolectric. registerDeviceCodecs
 * fakes a phone's encoders. startMain runs SplashScreen into MainActivity. startService flips the
 * main screen's enable switch into a running EasyTouchService. startMain calls
 * registerDeviceCodecs itself and points the update check at an unreachable local port unless a
 * URL is already stored, so a test that wants a real answer must store UPDATE_CHECK_URL first.
 * startService needs a MainActivity from startMain, and it assumes the switch's start is the next
 * unread service start the application recorded.
 */
package com.zendevel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;

import com.zendevel.easytouch.MainActivity;
import com.zendevel.easytouch.SplashScreen;
import com.zendevel.service.EasyTouchService;
import com.zendevel.util.DeviceUtils;
import com.zendevel.util.PrefUtils;
import com.zendevel.util.dpreference.ProviderPreferences;
import com.zendevel.widget.ControlCenterSettingItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import researchcenter.newversion.zendevel.easytouch.R;

/**
 * Starts the app the way a user does, for tests that go through its own path.
 */
public final class AppFlow {
    /**
     * Codec names shared with other tests, which add encoder behaviour under the same names and
     * look up the formats those encoders were configured with.
     */
    public static final String VIDEO_ENCODER = "c2.device.avc.encoder";
    public static final String AUDIO_ENCODER = "c2.device.aac.encoder";

    /**
     * The device's part: an H.264 and an AAC encoder, as a phone has.
     */
    public static void registerDeviceCodecs() {
        // Clears codecs from earlier calls, because a test may register twice (its own setup, then
        // startMain again) and would otherwise list each encoder twice.
        ShadowMediaCodecList.reset();
        // The video encoder advertises a single profile-level pair, High at level 3.1, which is
        // the pair the recorder settings can offer and the recorder test picks.
        MediaCodecInfo.CodecProfileLevel high = new MediaCodecInfo.CodecProfileLevel();
        high.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        high.level = MediaCodecInfo.CodecProfileLevel.AVCLevel31;
        // Video encoder: AVC up to 1920x1080, offering surface input as its only colour format.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(VIDEO_ENCODER).setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080))
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{high})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build())
                .build());
        // Audio encoder: AAC at 44100 Hz mono, with no profile levels listed.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(AUDIO_ENCODER).setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1)).build())
                .build());
    }

    /**
     * Launches SplashScreen, waits out the splash and builds the MainActivity that it started.
     */
    public static MainActivity startMain() {
        registerDeviceCodecs();
        // Unless a test serves one, the update check goes to a closed port on this machine.
        ProviderPreferences prefs = DeviceUtils.getPreferences(RuntimeEnvironment.getApplication());
        // The URL is filled only when the key is absent, so a URL a test stored beforehand, such
        // as a local mock server's, is kept.
        if (PrefUtils.getStringPref(prefs, "UPDATE_CHECK_URL", null) == null) {
            PrefUtils.setStringPref(prefs, "UPDATE_CHECK_URL", "http://localhost:9/update.json");
        }
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Advances the main looper by five simulated seconds so the splash's pending work runs; if
        // it needed longer, no activity would be started, next would be null and the assertion
        // below would throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is built from the exact intent the splash sent, so whatever it carries
        // reaches onCreate.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /**
     * With overlay permission held, turns on the main screen's enable switch and starts the
     * EasyTouchService with the intent that the switch sent.
     */
    public static EasyTouchService startService(MainActivity main) {
        // Overlay permission must be granted first; without it the same switch opens the
        // permission settings screen and starts no service.
        ShadowSettings.setCanDrawOverlays(true);
        ((ControlCenterSettingItem) main.findViewById(R.id.assistive_touch_setting_enable_service)).getSwitchBtn().setChecked(true);
        Intent intent = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(EasyTouchService.class.getName(), intent.getComponent().getClassName());
        // Runs onCreate, then onStartCommand with flags 0 and start id 1 on the captured intent.
        return Robolectric.buildService(EasyTouchService.class, intent).create().startCommand(0, 1).get();
    }
}
