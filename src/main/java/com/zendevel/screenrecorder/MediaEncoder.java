/*
 * Base class for an encoder that runs a MediaCodec in asynchronous mode. prepare() creates the
 * codec by name and installs a MediaCodec.Callback that sends input requests to the subclass and
 * output, format and error events to the Callback set with setCallback. It then configures the
 * codec with createMediaFormat(), lets the subclass make its input surface, and starts the codec.
 * Output is read and returned through getOutputBuffer and releaseOutputBuffer. stop() and
 * release() end the codec, and release() may also be called after a failed prepare().
 */
package com.zendevel.screenrecorder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * An encoder in asynchronous mode. The codec is created by name and configured with
 * createMediaFormat(); its events arrive on the looper of the thread that calls prepare().
 */
public abstract class MediaEncoder {
    private final String codecName;
    private MediaCodec encoder;
    /**
     * Read on every codec event, so it should be set before prepare(); events that arrive while it
     * is null are dropped.
     */
    private Callback callback;

    /**
     * Receives the encoded output. Each buffer must be given back with releaseOutputBuffer.
     */
    public interface Callback {
        void onOutputBufferAvailable(MediaEncoder encoder, int index, MediaCodec.BufferInfo info);

        void onOutputFormatChanged(MediaEncoder encoder, MediaFormat format);

        void onError(MediaEncoder encoder, Exception exception);
    }

    MediaEncoder(String codecName) {
        this.codecName = codecName;
    }

    protected abstract MediaFormat createMediaFormat();

    /**
     * Called after configure and before start, for encoders fed through a Surface.
     */
    protected void createInputSurface(MediaCodec mediaCodec) {
    }

    /**
     * Called when the codec offers an input buffer. Surface-fed encoders ignore it.
     */
    protected void onInputBufferAvailable(MediaCodec codec, int index) {
    }

    void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void prepare() throws IOException {
        // One codec per instance: a second prepare() without a release() in between throws.
        if (encoder != null) throw new IllegalStateException("prepared!");
        MediaFormat format = createMediaFormat();
        MediaCodec codec = MediaCodec.createByCodecName(codecName);
        // Stored before configure, so if configure or start throws, release() can still free the
        // codec.
        encoder = codec;
        // The callback must be set before configure for asynchronous mode.
        codec.setCallback(new MediaCodec.Callback() {
            @Override
            public void onInputBufferAvailable(MediaCodec codec, int index) {
                MediaEncoder.this.onInputBufferAvailable(codec, index);
            }

            @Override
            public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
                if (callback != null) callback.onOutputBufferAvailable(MediaEncoder.this, index, info);
            }

            @Override
            public void onError(MediaCodec codec, MediaCodec.CodecException e) {
                if (callback != null) callback.onError(MediaEncoder.this, e);
            }

            @Override
            public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
                if (callback != null) callback.onOutputFormatChanged(MediaEncoder.this, format);
            }
        });
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec only allows an input surface to be created between configure and start, which
        // fixes this order.
        createInputSurface(codec);
        codec.start();
    }

    public ByteBuffer getOutputBuffer(int index) {
        return encoder.getOutputBuffer(index);
    }

    public void releaseOutputBuffer(int index) {
        // false: the encoded data is not rendered anywhere, and the buffer just goes back to the
        // codec.
        encoder.releaseOutputBuffer(index, false);
    }

    public void stop() {
        // A null codec means the encoder was never prepared or was already released, and stopping
        // does nothing.
        if (encoder != null) {
            encoder.stop();
        }
    }

    public void release() {
        if (encoder != null) {
            encoder.release();
            // Cleared so that a second release() is a no-op and prepare() may run again.
            encoder = null;
        }
    }
}
