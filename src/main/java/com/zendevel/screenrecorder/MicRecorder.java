/*
 * A MediaEncoder that feeds raw microphone PCM to an AAC codec. prepare() opens and starts the
 * AudioRecord and the reading thread before the codec exists, so every input buffer the codec
 * offers can be posted to that thread and filled by a blocking read. stop() ends the thread, then
 * the microphone, then the codec; release() frees the microphone and then the codec.
 */
package com.zendevel.screenrecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes the microphone into AAC. The codec's input buffers are filled from an AudioRecord on a
 * thread of its own, because reading blocks until the samples arrive.
 */
class MicRecorder extends MediaEncoder {
    private final AudioConfig config;
    private AudioRecord mic;
    private HandlerThread micThread;
    private Handler micHandler;

    MicRecorder(AudioConfig config) {
        super(config.codecName);
        this.config = config;
    }

    @Override
    protected MediaFormat createMediaFormat() {
        return config.toFormat();
    }

    @Override
    public void prepare() throws IOException {
        // Only a channelCount of 2 selects stereo; any other count records mono.
        int channelMask = config.channelCount == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int minSize = AudioRecord.getMinBufferSize(config.sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns a negative error code instead of a size when the rate and
        // channel mask are unsupported; the config's toString goes into the message.
        if (minSize <= 0) throw new IllegalStateException("Unsupported audio: " + config);
        mic = new AudioRecord(MediaRecorder.AudioSource.MIC, config.sampleRate, channelMask,
                AudioFormat.ENCODING_PCM_16BIT, minSize * 2);
        if (mic.getState() != AudioRecord.STATE_INITIALIZED) throw new IllegalStateException("Microphone unavailable");
        mic.startRecording();
        micThread = new HandlerThread("MicRecorder");
        micThread.start();
        micHandler = new Handler(micThread.getLooper());
        super.prepare();
    }

    @Override
    protected void onInputBufferAvailable(MediaCodec codec, int index) {
        micHandler.post(() -> {
            ByteBuffer buffer = codec.getInputBuffer(index);
            if (buffer == null) return;
            // Blocks until up to remaining() bytes of 16-bit samples have been read straight into
            // the codec's input buffer.
            int read = mic.read(buffer, buffer.remaining());
            // A negative read is an AudioRecord error code, and queuing 0 bytes still hands the
            // buffer back to the codec. The timestamp is the monotonic clock at queue time, in
            // microseconds.
            codec.queueInputBuffer(index, 0, Math.max(read, 0), System.nanoTime() / 1000, 0);
        });
    }

    @Override
    public void stop() {
        // The reading thread ends before the codec stops, so no buffer is queued to a stopped codec.
        if (micThread != null) {
            // quit() drops reads still waiting in the queue, and join() waits for any read already
            // running.
            micThread.quit();
            try {
                micThread.join();
            } catch (InterruptedException ignored) {
            }
            micThread = null;
        }
        if (mic != null) mic.stop();
        super.stop();
    }

    @Override
    public void release() {
        if (mic != null) {
            mic.release();
            mic = null;
        }
        super.release();
    }
}
