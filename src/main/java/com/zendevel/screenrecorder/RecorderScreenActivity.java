/*
 * Settings screen for the screen recorder. initData loads the preference store and the device's
 * AVC and AAC encoders. initViews then fills each NamedSpinner, selects the stored or default
 * value, and attaches a listener that writes every new choice back at once. The video encoder
 * spinner also rebuilds the AVC profile list, because the profiles depend on the chosen encoder.
 * The audio switch stores a boolean and the countdown row an int, and the countdown is edited
 * through CountDownSettingDialog.
 */
package com.zendevel.screenrecorder;

import android.content.Intent;
import android.media.MediaCodecInfo;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import com.zendevel.dialog.ButtonClickListener;
import com.zendevel.dialog.CountDownSettingDialog;
import com.zendevel.easytouch.BaseToolbarActivity;
import com.zendevel.easytouch.RequestPermissionActivity;
import com.zendevel.screenrecorder.view.NamedSpinner;
import com.zendevel.util.DeviceUtils;
import com.zendevel.util.PrefUtils;
import com.zendevel.util.dpreference.ProviderPreferences;
import com.zendevel.widget.ControlCenterSettingItem;

import java.util.ArrayList;

import researchcenter.newversion.zendevel.easytouch.R;

/**
 * Recorder settings. Each choice is stored under the SCREEN_RECORDER_* key that
 * RecorderScreenService reads, in the type it reads it as; an unset key shows the service's default.
 */
public class RecorderScreenActivity extends BaseToolbarActivity {
    /**
     * MIME types used both to find encoders and to read the AVC profile list of the chosen codec.
     */
    private static final String VIDEO_AVC = "video/avc";
    private static final String AUDIO_AAC = "audio/mp4a-latm";
    private ProviderPreferences preferences;
    /**
     * Index-aligned with the video encoder spinner, whose items are these codecs' names in the
     * same order.
     */
    private MediaCodecInfo[] videoCodecs;
    private MediaCodecInfo[] audioCodecs;
    private NamedSpinner avcProfile;
    private ControlCenterSettingItem countdownSetting;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_recorder_screen;
    }

    @Override
    public int getTitleResId() {
        return R.string.recorder_title;
    }

    @Override
    public void initData() {
        preferences = DeviceUtils.getPreferences(this);
        videoCodecs = DeviceUtils.findEncodersByType(VIDEO_AVC);
        audioCodecs = DeviceUtils.findEncodersByType(AUDIO_AAC);
    }

    @Override
    public void initViews() {
        NamedSpinner videoEncoder = findViewById(R.id.recorder_video_encoder);
        videoEncoder.setAdapter(adapter(DeviceUtils.getCodecNames(videoCodecs)));
        // The position is stored next to the name because it picks the codec whose profiles are
        // listed. A stored position past the end, as after the encoder list changes, is ignored,
        // and the spinner keeps its own selection.
        int position = PrefUtils.getIntPref(preferences, "SCREEN_RECORDER_VIDEO_ENCODER_POSITION", 0);
        if (position >= 0 && position < videoCodecs.length) videoEncoder.setSelectedPosition(position);
        avcProfile = findViewById(R.id.recorder_avc_profile);
        // Uses the spinner's selection rather than the stored position, so a discarded
        // out-of-range position still lists the profiles of the codec shown.
        showAvcProfiles(videoEncoder.getSelectedItemPosition());
        videoEncoder.setOnItemSelectedListener((spinner, pos) -> {
            // Both keys are written on every change, so the name and the position stay in step.
            PrefUtils.setStringPref(preferences, "SCREEN_RECORDER_VIDEO_ENCODER", itemAt(spinner, pos));
            PrefUtils.setIntPref(preferences, "SCREEN_RECORDER_VIDEO_ENCODER_POSITION", pos);
            showAvcProfiles(pos);
        });
        bindString(findViewById(R.id.recorder_resolution), "SCREEN_RECORDER_VIDEO_RESOLUTION", "1280x720");
        bindString(findViewById(R.id.recorder_video_bitrate), "SCREEN_RECORDER_VIDEO_BITRATE", "3000");
        bindString(findViewById(R.id.recorder_frame_rate), "SCREEN_RECORDER_VIDEO_FRAME_RATE", "30");
        bindString(findViewById(R.id.recorder_iframe_interval), "SCREEN_RECORDER_VIDEO_IFRAME_INTERVAL", "1");
        // Runs after showAvcProfiles has filled the spinner, so select searches the current
        // encoder's profiles for the stored one.
        bindString(avcProfile, "SCREEN_RECORDER_VIDEO_AVCPROFILE", "Default");

        NamedSpinner audioEncoder = findViewById(R.id.recorder_audio_encoder);
        audioEncoder.setAdapter(adapter(DeviceUtils.getCodecNames(audioCodecs)));
        bindString(audioEncoder, "SCREEN_RECORDER_AUDIO_ENCODER", "");
        // 80 and 44100 are shown when nothing is stored; every item of these spinners must be a
        // plain integer for bindInt.
        bindInt(findViewById(R.id.recorder_audio_bitrate), "SCREEN_RECORDER_AUDIO_BITRATE", 80);
        bindInt(findViewById(R.id.recorder_sample_rate), "SCREEN_RECORDER_AUDIO_SAMPLE_RATE", 44100);
        bindString(findViewById(R.id.recorder_channels), "SCREEN_RECORDER_AUDIO_CHANNEL", "1");
        NamedSpinner aacProfile = findViewById(R.id.recorder_aac_profile);
        aacProfile.setAdapter(adapter(DeviceUtils.getAacProfileNames()));
        // The service reads an unset AAC profile as AACObjectMain.
        bindString(aacProfile, "SCREEN_RECORDER_AUDIO_AACPROFILE", "AACObjectMain");

        ControlCenterSettingItem audioSetting = findViewById(R.id.recorder_with_audio);
        audioSetting.setSwitchEnable(PrefUtils.getBooleanPref(preferences, "SCREEN_RECORDER_WITH_AUDIO", false));
        audioSetting.getSwitchBtn().setOnCheckedChangeListener((button, checked) -> {
            // The choice is stored before permission is asked, so it stays on even if the
            // permission screen is refused.
            PrefUtils.setBooleanPref(preferences, "SCREEN_RECORDER_WITH_AUDIO", checked);
            // The permission screen opens only when the switch is turned on and audio permission
            // is missing.
            if (checked && !DeviceUtils.hasAudioPermissions(this)) {
                Intent intent = new Intent(this, RequestPermissionActivity.class);
                intent.setAction("INTENT_EXTRA_GRANT_VOICE_PERMISSION");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        countdownSetting = findViewById(R.id.recorder_countdown);
        showCountdown();
        countdownSetting.setOnClickListener(v -> {
            CountDownSettingDialog dialog = new CountDownSettingDialog(this);
            dialog.setListener(new ButtonClickListener() {
                @Override
                public void onConfirm() {
                    // Rereads the preference, so the row shows whatever value is stored once the
                    // dialog confirms.
                    showCountdown();
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show();
        });
    }

    private void showCountdown() {
        // 3 is shown when no countdown is stored.
        countdownSetting.setContentText(getString(R.string.recorder_countdown_value,
                PrefUtils.getIntPref(preferences, "SCREEN_RECORDER_COUNTDOWN_TIMER", 3)));
    }

    /**
     * The profiles offered are those of the chosen encoder, after "Default" (no profile set).
     */
    private void showAvcProfiles(int encoderPosition) {
        ArrayList<String> names = new ArrayList<>();
        names.add("Default");
        // An out-of-range position, as when there is no AVC encoder at all, leaves only Default.
        if (encoderPosition >= 0 && encoderPosition < videoCodecs.length) {
            for (MediaCodecInfo.CodecProfileLevel level : videoCodecs[encoderPosition].getCapabilitiesForType(VIDEO_AVC).profileLevels) {
                names.add(DeviceUtils.profileLevelToString(level));
            }
        }
        avcProfile.setAdapter(adapter(names.toArray(new String[0])));
        // A stored profile that the new encoder does not offer matches no item, and select then
        // leaves the spinner as it is.
        select(avcProfile, PrefUtils.getStringPref(preferences, "SCREEN_RECORDER_VIDEO_AVCPROFILE", "Default"));
    }

    private void bindString(NamedSpinner spinner, String key, String def) {
        select(spinner, PrefUtils.getStringPref(preferences, key, def));
        // Stores the item's text, the same form that select compares against, so a later select
        // finds the item again.
        spinner.setOnItemSelectedListener((s, position) -> PrefUtils.setStringPref(preferences, key, itemAt(s, position)));
    }

    private void bindInt(NamedSpinner spinner, String key, int def) {
        select(spinner, String.valueOf(PrefUtils.getIntPref(preferences, key, def)));
        // Converts back from the item text that select compared, so item 44100 is stored as the
        // int 44100; an item that is not a decimal integer makes parseInt throw
        // NumberFormatException.
        spinner.setOnItemSelectedListener((s, position) -> PrefUtils.setIntPref(preferences, key, Integer.parseInt(itemAt(s, position))));
    }

    private static void select(NamedSpinner spinner, String value) {
        SpinnerAdapter adapter = spinner.getAdapter();
        // Linear search comparing each item's String.valueOf text: the first equal item wins, and
        // no match leaves the selection unchanged.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (itemAt(spinner, i).equals(value)) {
                spinner.setSelectedPosition(i);
                return;
            }
        }
    }

    private static String itemAt(NamedSpinner spinner, int position) {
        return String.valueOf(spinner.getAdapter().getItem(position));
    }

    private ArrayAdapter<String> adapter(String[] items) {
        // The closed spinner and its dropdown rows use different layouts.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.my_custom_simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }
}
