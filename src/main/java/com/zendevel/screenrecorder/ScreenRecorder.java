/*
 * Records a VirtualDisplay, and the microphone when an AudioConfig is given, into one MPEG-4 file.
 * start() starts a worker HandlerThread and posts MSG_START; its handler creates the muxer,
 * prepares the encoders on that thread, and points the display at the video encoder's surface.
 * Encoded buffers wait until every expected track has reported its format, then the muxer starts
 * and samples go straight to it. quit() posts MSG_STOP, and finish() tears everything down once
 * and reports through RecorderCallback, posted to the thread that called start().
 */
package com.zendevel.screenrecorder;

import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Records the VirtualDisplay (and the microphone when an AudioConfig is given) into an MP4 file.
 * The encoders and the muxer work on a thread of their own; the callback runs on the thread that
 * called start().
 */
public class ScreenRecorder {
    private static final String TAG = "ScreenRecorder";
    private static final int MSG_START = 0;
    private static final int MSG_STOP = 1;

    private final String dstPath;
    private final VirtualDisplay virtualDisplay;
    private final InputSurfaceEncoder videoEncoder;
    private final MicRecorder audioEncoder;
    private MediaMuxer muxer;
    private MediaFormat videoFormat;
    private MediaFormat audioFormat;
    /**
     * -1 until the muxer starts and addTrack assigns the real index.
     */
    private int videoTrack = -1;
    private int audioTrack = -1;
    /**
     * MediaMuxer rejects samples before start, so until this is set, buffers wait in
     * pendingBuffers.
     */
    private boolean muxerStarted;
    /**
     * Set by the first finish(); after that, encoder events and further finish() calls do nothing.
     */
    private boolean finished;
    // Output buffers that arrive before every track's format is known, written once the muxer starts.
    private final ArrayList<Object[]> pendingBuffers = new ArrayList<>();
    private HandlerThread worker;
    private Handler handler;
    /**
     * Targets the caller's looper, or the main looper when start() runs on a thread without one.
     */
    private Handler callbackHandler;
    private RecorderCallback callback;

    public interface RecorderCallback {
        void onStop(Throwable error);

        void onStart();

        void onRecording(long presentationTimeUs);
    }

    public ScreenRecorder(EncoderConfig video, AudioConfig audio, VirtualDisplay display, String dstPath) {
        this.virtualDisplay = display;
        this.dstPath = dstPath;
        videoEncoder = new InputSurfaceEncoder(video);
        audioEncoder = audio == null ? null : new MicRecorder(audio);
    }

    public void setCallback(RecorderCallback callback) {
        this.callback = callback;
    }

    public String getSavedPath() {
        return dstPath;
    }

    public void start() {
        // A recorder runs only once: worker is never cleared, so calling start() again, even after
        // quit(), throws.
        if (worker != null) throw new IllegalStateException("already started");
        Looper looper = Looper.myLooper();
        callbackHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
        worker = new HandlerThread(TAG);
        worker.start();
        handler = new Handler(worker.getLooper(), this::handleMessage);
        handler.sendEmptyMessage(MSG_START);
    }

    /**
     * Stops the recording and finishes the file. The callback's onStop follows.
     */
    public void quit() {
        // Before start() there is no handler and quit() does nothing. After finish() the worker's
        // looper is quitting, so the message is not delivered.
        if (handler != null) handler.sendEmptyMessage(MSG_STOP);
    }

    private boolean handleMessage(Message msg) {
        if (msg.what == MSG_START) {
            try {
                record();
                // onStart is posted only after the encoders run and the display is attached. An
                // exception from record() goes to finish instead, so the callback then sees only
                // onStop with that error.
                post(() -> callback.onStart());
            } catch (Exception e) {
                finish(e);
            }
        } else if (msg.what == MSG_STOP) {
            finish(null);
        }
        return true;
    }

    private void record() throws IOException {
        muxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // Encoders created on this thread deliver their events here, so muxing needs no locking.
        MediaEncoder.Callback encoderCallback = new MediaEncoder.Callback() {
            @Override
            public void onOutputBufferAvailable(MediaEncoder encoder, int index, MediaCodec.BufferInfo info) {
                if (finished) return;
                if (muxerStarted) {
                    writeSample(encoder, index, info);
                } else {
                    // The codec keeps these buffers held until startMuxerIfReady writes and
                    // releases them.
                    pendingBuffers.add(new Object[]{encoder, index, info});
                }
            }

            @Override
            public void onOutputFormatChanged(MediaEncoder encoder, MediaFormat format) {
                if (finished) return;
                // Any encoder other than the video one is taken to be the audio one.
                if (encoder == videoEncoder) videoFormat = format;
                else audioFormat = format;
                startMuxerIfReady();
            }

            @Override
            public void onError(MediaEncoder encoder, Exception exception) {
                finish(exception);
            }
        };
        videoEncoder.setCallback(encoderCallback);
        videoEncoder.prepare();
        if (audioEncoder != null) {
            audioEncoder.setCallback(encoderCallback);
            audioEncoder.prepare();
        }
        virtualDisplay.setSurface(videoEncoder.getInputSurface());
    }

    private void startMuxerIfReady() {
        // With audio, both formats must be known. For example, if the video format arrives first
        // while audio is still null, this returns and waits for the audio format's callback.
        if (muxerStarted || videoFormat == null || (audioEncoder != null && audioFormat == null)) return;
        videoTrack = muxer.addTrack(videoFormat);
        if (audioEncoder != null) audioTrack = muxer.addTrack(audioFormat);
        muxer.start();
        muxerStarted = true;
        // Pending samples are written in arrival order, interleaving both tracks as the codecs
        // produced them.
        for (Object[] pending : pendingBuffers) {
            writeSample((MediaEncoder) pending[0], (Integer) pending[1], (MediaCodec.BufferInfo) pending[2]);
        }
        pendingBuffers.clear();
    }

    private void writeSample(MediaEncoder encoder, int index, MediaCodec.BufferInfo info) {
        // Codec config data is already part of the track's format.
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
            ByteBuffer buffer = encoder.getOutputBuffer(index);
            // Narrows the buffer to this sample's range before the muxer reads it.
            buffer.position(info.offset);
            buffer.limit(info.offset + info.size);
            muxer.writeSampleData(encoder == videoEncoder ? videoTrack : audioTrack, buffer, info);
            if (encoder == videoEncoder) {
                final long timeUs = info.presentationTimeUs;
                // Only video timestamps drive onRecording, so the elapsed time follows the screen
                // frames.
                post(() -> callback.onRecording(timeUs));
            }
        }
        // Every buffer goes back to its codec, whether it was written or skipped, so the codec can
        // reuse it.
        encoder.releaseOutputBuffer(index);
    }

    private void finish(Throwable error) {
        if (finished) return;
        finished = true;
        pendingBuffers.clear();
        try {
            // Detaching comes first, so the display stops drawing into the surface before its
            // encoder is released.
            virtualDisplay.setSurface(null);
        } catch (Exception e) {
            Log.w(TAG, "setSurface", e);
        }
        // Each step may fail when an earlier one did not complete, and the rest must still run.
        if (audioEncoder != null) stopAndRelease(audioEncoder);
        stopAndRelease(videoEncoder);
        if (muxer != null) {
            try {
                // MediaMuxer refuses to stop a file without samples.
                if (muxerStarted) muxer.stop();
            } catch (Exception e) {
                // An error that caused the finish is kept over a later muxer stop failure.
                if (error == null) error = e;
            }
            muxer.release();
            muxer = null;
        }
        // quitSafely still runs messages already due, and finished turns any later encoder event
        // into a no-op.
        worker.quitSafely();
        final Throwable result = error;
        post(() -> callback.onStop(result));
    }

    private void stopAndRelease(MediaEncoder encoder) {
        try {
            encoder.stop();
        } catch (Exception e) {
            Log.w(TAG, "stop", e);
        }
        encoder.release();
    }

    private void post(Runnable runnable) {
        callbackHandler.post(() -> {
            // A callback that is null when the posted runnable runs is skipped, and the event is
            // not replayed.
            if (callback != null) runnable.run();
        });
    }
}
