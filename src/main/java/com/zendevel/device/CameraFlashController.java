package com.zendevel.device;

import android.hardware.Camera;
import android.os.AsyncTask;

/**
 * Torch through the legacy Camera API. The camera opens on a background thread, while flash mode
 * is set and the camera released on the main thread.
 */
public class CameraFlashController {

    private Camera camera;
    private Camera.Parameters parameters;
    private boolean torchEnabled = false;

    public void torchOn() {
        // Does nothing until openCamera has set both camera and parameters.
        if (camera != null && parameters != null) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
        }
    }

    public void torchOff() {
        if (camera != null && parameters != null) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    public boolean isTorchEnabled() {
        return torchEnabled;
    }

    private void openCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
                parameters = camera.getParameters();
                // A RuntimeException here, for example when the camera is held elsewhere, leaves
                // the torch off and reported off; later torch calls act only on what got set.
                camera.startPreview();
            } catch (RuntimeException e) {
                setTorchEnabled(false);
            }
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            try {
                // A failure in stopPreview is ignored so that release still runs.
                camera.stopPreview();
            } catch (Exception e) {
            }
            camera.release();
            camera = null;
        }
    }

    public void setTorchEnabled(boolean isTorchEnabled) {
        torchEnabled = isTorchEnabled;
    }

    /**
     * torchEnabled records the requested state at once, before the task finishes, and goes back
     * to off if the camera cannot be opened.
     */
    public void switchTorch(boolean state) {
        if (state) {
            setTorchEnabled(true);
            new OpenCameraTask().execute();
            return;
        }
        setTorchEnabled(false);
        new CloseCameraTask().execute();
    }

    private class OpenCameraTask extends AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... params) {
            openCamera();
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            torchOn();
        }
    }

    private class CloseCameraTask extends AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... params) {
            return null;
        }

        /**
         * The order matters: torchOff needs the camera still open, and releaseCamera nulls it.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            torchOff();
            releaseCamera();
        }
    }
}
