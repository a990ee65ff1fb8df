/*
 * Takes one screenshot through a MediaProjection built from a screen-capture consent result. The
 * projection mirrors the real screen into a virtual display that draws onto an ImageReader
 * surface. The first image that arrives is turned into a bitmap and written as a timestamped JPEG
 * in a folder on external storage. The media scanner is then told about the file, the display and
 * projection are torn down, and the FinishCallback runs. Image and display callbacks run on a
 * private HandlerThread, and rotation changes rebuild the display at the new size.
 */
package com.zendevel.screenrecorder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.StrictMode;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import researchcenter.newversion.zendevel.easytouch.R;

public class ScreenCapturer {
    private static String TAG = "ScreenCaptureActivity";
    private ImageReader imageReader;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private MediaProjectionManager projectionManager;
    private Display display;
    private int screenWidth;
    private int screenHeight;
    private int density;
    private Handler handler;
    private FinishCallback listener;

    private Intent resultData;
    private int resultCode;
    private Context context;

    private int rotation;

    private OrientationListener orientationListener;

    public ScreenCapturer(Context context, Intent resultData, int resultCode, FinishCallback listener) {
        this.context = context;
        this.resultData = resultData;
        this.resultCode = resultCode;
        this.listener = listener;

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // The handler is created on this thread's own Looper, so virtual display and image reader
        // callbacks run here rather than on the caller's thread. getLooper waits until the thread
        // has one, so the handler is set before the projection starts.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        // Assign handler for image reader on worker thread
        handler = new Handler(thread.getLooper());

        projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        orientationListener = new OrientationListener(context);

        startProjection();
    }

    private void startProjection() {
        try {
            // The result code and intent come from the user's capture consent. If getting or using
            // the projection throws IllegalStateException, no display is built and the catch below
            // ends the capture at once.
            mediaProjection = projectionManager.getMediaProjection(resultCode, resultData);
            // From Android 14 a projection without a callback gives no virtual display.
            mediaProjection.registerCallback(new MediaProjection.Callback() {
            }, handler);
            // Set up the virtual display once the projection is obtained
            setUpVirtualDisplay();
        } catch (IllegalStateException e) {
            Toast.makeText(context, context.getResources().getString(R.string.there_are_an_error), Toast.LENGTH_SHORT).show();
            // This onFinish runs on the constructor's thread, while the other onFinish calls run
            // on the handler thread.
            listener.onFinish();
        }

    }

    private void stopProjection() {
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    /**
     * The reader's listener is cleared only when a display was actually released, so repeated
     * calls do nothing.
     */
    private void releaseDisplay() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;

            if (imageReader != null) imageReader.setOnImageAvailableListener(null, null);
        }
    }

    /**
     * Set by the first image that is saved and never cleared here, so any later image callback
     * skips saving and goes straight to closing the reader and onFinish.
     */
    private boolean saving = false;

    private void setUpVirtualDisplay() {
        {// Get display and related metrics
            display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // Get data from display
            Point displaySize = new Point();

            // getRealSize includes the system bars, so the capture covers the whole panel, not
            // just the app area.
            display.getRealSize(displaySize);

            screenWidth = displaySize.x;
            screenHeight = displaySize.y;
            density = context.getResources().getDisplayMetrics().densityDpi;
        }

        // RGBA_8888 stores four bytes per pixel, the same layout the ARGB_8888 bitmap expects in
        // copyPixelsFromBuffer.
        imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 2);

        Log.d("jokerrule", "initialize: mDisplayWidth, mDisplayHeight, mDpi : " + screenWidth + ", " + screenHeight + ", " + density);

        // The virtual display renders into the reader's surface and delivers its callbacks on the
        // worker handler.
        virtualDisplay = mediaProjection.createVirtualDisplay("Screenshot_", screenWidth, screenHeight, density, DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, imageReader.getSurface(), null, handler);
        imageReader.setOnImageAvailableListener(new ImageListener(), handler);
    }

    private Bitmap imageToBitmap(Image image) {
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer bb = planes[0].getBuffer();
        int pixelStride = planes[0].getPixelStride();
        int rowStride = planes[0].getRowStride();
        // Rows can be wider than the image. For example, a width of 1080, a pixel stride of 4 and
        // a row stride of 4352 give a padding of 4352 − 4320 = 32 bytes.
        int rowPadding = rowStride - pixelStride * screenWidth;

// create bitmap
        Bitmap bmpWithPadding = Bitmap.createBitmap(screenWidth + (pixelStride != 0 ? rowPadding / pixelStride : 0), screenHeight, Bitmap.Config.ARGB_8888);
        bmpWithPadding.copyPixelsFromBuffer(bb);
        return bmpWithPadding;
    }

    class ImageListener implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // The latest image is taken, or else the next one
            Image image = imageReader.acquireLatestImage();
            if (image == null) {
                image = imageReader.acquireNextImage();
            }


            // Up to three rounds of acquiring are made, with a short sleep before each retry. The
            // sleeps block the handler thread, which delays its other callbacks.
            if (image == null) try {
                // Wait briefly before retrying
                Thread.sleep(68);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

            if (image == null) {
                image = imageReader.acquireLatestImage();
                if (image == null) {
                    image = imageReader.acquireNextImage();
                }
            }
            if (image == null) {
                try {
                    Thread.sleep(36);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

                image = imageReader.acquireLatestImage();
                if (image == null) {
                    image = imageReader.acquireNextImage();
                }
            }
            // After all retries fail, the capture ends the same way as after a save: display and
            // projection stopped, reader closed, callback run.
            if (image == null) {
                Toast.makeText(context, "image is null, please try again later", Toast.LENGTH_SHORT).show();
                releaseDisplay();
                stopProjection();
                reader.close();
                if (listener != null)
                    listener.onFinish();
            } else {
                Bitmap bitmap = null;
                if (!saving) {
                    saving = true;
                    bitmap = imageToBitmap(image);

                    FileOutputStream fileOutputStream = null;
                    String path = Environment.getExternalStorageDirectory() + "/MyZendeVelPro/ScreenShots/" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime()) + ".JPEG";

                    File dir = new File(Environment.getExternalStorageDirectory(), "/MyZendeVelPro/ScreenShots/");
                    // If the folder can't be made, opening the stream throws
                    // FileNotFoundException, which is an IOException, so the catch below handles
                    // it.
                    if (!dir.exists())
                        dir.mkdirs();

                    try {
                        fileOutputStream = new FileOutputStream(path);

                        // Compress image with quality
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        fileOutputStream.close();
                        // The display and projection are torn down only after the JPEG has been
                        // fully written and closed.
                        releaseDisplay();
                        stopProjection();

                        //Broadcast media scanner
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
                        Toast.makeText(context, "Path: " + path, Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // onFinish follows below, as on success.
                        releaseDisplay();
                        stopProjection();
                    }
                }
                // Closing the reader also frees the acquired image and runs on every branch with
                // an image, including when saving is skipped.
                reader.close();
                if (bitmap != null)
                    bitmap.recycle();
                if (listener != null)
                    listener.onFinish();
            }
        }
    }

    class OrientationListener extends OrientationEventListener {
        OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // The display rotation is compared, not the sensor angle, so only a change of screen
            // orientation rebuilds the display. The rotation field starts at 0.
            int r = display.getRotation();
            if (r != rotation) {
                // Rotation changed
                rotation = r;
                try {
                    if (virtualDisplay != null)
                        virtualDisplay.release();
                    if (imageReader != null)
                        imageReader.setOnImageAvailableListener(null, null);

                    // setUpVirtualDisplay reads the real size again, so after a turn the width and
                    // height are swapped. It needs a live projection.
                    setUpVirtualDisplay();

                } catch (Exception ex) {
                    Toast.makeText(context, "onOrientationChanged", Toast.LENGTH_SHORT).show();
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Called when a capture ends, after a save, a save error, a missing image or a failed
     * projection start.
     */
    public interface FinishCallback {
        void onFinish();
    }
}
