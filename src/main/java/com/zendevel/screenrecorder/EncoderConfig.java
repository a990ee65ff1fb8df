/*
 * An immutable bundle of video encoder settings that toFormat turns into the MediaFormat for a
 * codec whose input is a Surface. width and height give the frame size, framerate gives frames per
 * second, and iframeInterval gives the seconds between key frames, as MediaFormat reads that key.
 * toString prints every field and serves logs and messages.
 */
package com.zendevel.screenrecorder;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/**
 * Video settings for a surface-fed encoder. The profile and level are optional.
 */
public class EncoderConfig {
    public final int width;
    public final int height;
    public final int bitrate;
    public final int framerate;
    public final int iframeInterval;
    public final String codecName;
    public final String mimeType;
    /**
     * Null when no profile was chosen; toFormat then sets neither profile nor level and leaves
     * both to the codec.
     */
    public final MediaCodecInfo.CodecProfileLevel codecProfileLevel;

    public EncoderConfig(int width, int height, int bitrate, int framerate, int iframeInterval,
                         String codecName, String mimeType, MediaCodecInfo.CodecProfileLevel codecProfileLevel) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.framerate = framerate;
        this.iframeInterval = iframeInterval;
        this.codecName = codecName;
        this.mimeType = mimeType;
        this.codecProfileLevel = codecProfileLevel;
    }

    public MediaFormat toFormat() {
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
        // Frames come from the input surface, not from buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // Passed unchanged, so the value must already be in bits per second, the unit MediaFormat
        // uses for this key.
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, framerate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iframeInterval);
        // A profile parsed without a level keeps level 0, which is left to the codec.
        if (codecProfileLevel != null) {
            format.setInteger(MediaFormat.KEY_PROFILE, codecProfileLevel.profile);
            if (codecProfileLevel.level > 0) {
                format.setInteger(MediaFormat.KEY_LEVEL, codecProfileLevel.level);
            }
        }
        return format;
    }

    @Override
    public String toString() {
        // A profile 1 with level 0 prints as 1-0; a null profile prints as an empty value.
        return "EncoderConfig{width=" + width + ", height=" + height + ", bitrate=" + bitrate
                + ", framerate=" + framerate + ", iframeInterval=" + iframeInterval
                + ", codecName='" + codecName + "', mimeType='" + mimeType + "', profileLevel="
                + (codecProfileLevel == null ? "" : codecProfileLevel.profile + "-" + codecProfileLevel.level) + '}';
    }
}
