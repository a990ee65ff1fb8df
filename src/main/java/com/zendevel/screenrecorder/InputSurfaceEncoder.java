/*
 * Video encoder that takes its frames through a Surface the codec creates, with the codec name and
 * MediaFormat both taken from an EncoderConfig. getInputSurface throws until createInputSurface
 * has stored a surface.
 */
package com.zendevel.screenrecorder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.util.Objects;

class InputSurfaceEncoder extends MediaEncoder {

    private EncoderConfig config;
    private Surface inputSurface;

    InputSurfaceEncoder(final EncoderConfig config) {
        super(config.codecName);
        this.config = config;
    }

    @Override
    protected void createInputSurface(MediaCodec mediaCodec) {
        inputSurface = mediaCodec.createInputSurface();
    }

    @Override
    protected MediaFormat createMediaFormat() {
        return config.toFormat();
    }

    Surface getInputSurface() {
        return Objects.requireNonNull(inputSurface, "doesn't prepare()");
    }

    @Override
    public void release() {
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        // The input surface is released and cleared before the base release, so a later
        // getInputSurface call throws instead of returning a released surface.
        super.release();
    }
}
