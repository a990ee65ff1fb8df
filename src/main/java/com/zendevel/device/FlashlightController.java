/*
 * Turns the torch of the first listed camera on and off through the camera2 CameraManager, using
 * two tasks that split the work between a background step and the main thread. TurnOnTask looks up
 * the camera service and id in the background and, only if that lookup succeeded, switches the
 * torch on in onPostExecute. TurnOffTask does nothing in the background and switches the torch off
 * in onPostExecute. The public torchOn flag changes only after setTorchMode returns, so a failed
 * call leaves it at its previous value.
 */
package com.zendevel.device;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.AsyncTask;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.M)
public class FlashlightController {

    private Context context;
    private String tag = "Camera2FlashLight";
    private CameraManager cameraManager;
    private String cameraId;
    public boolean torchOn = false;

    public FlashlightController(Context context) {
        try {
            this.context = context;
            // Any failure here is swallowed. turnOn repeats the lookup later if either field is
            // still null.
            initCamera();
        } catch (Exception e) {

        }
    }

    private boolean initCamera() {
        try {
            this.cameraManager = (CameraManager) this.context.getSystemService(Context.CAMERA_SERVICE);
            if (this.cameraManager != null) {
                // Only index 0 is used. An empty id list throws, and the catch turns that into
                // false. If the service is null, the method still returns true with cameraId left
                // null.
                this.cameraId = this.cameraManager.getCameraIdList()[0];
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void turnOn() {
        try {
            if (this.cameraManager == null || this.cameraId == null) {
                // The lookup is retried here. If it fails again, setTorchMode throws and the catch
                // leaves torchOn unchanged.
                initCamera();
            }
            this.cameraManager.setTorchMode(this.cameraId, true);
            torchOn = true;
        } catch (Exception e) {
        }
    }

    private void turnOff() {
        try {
            this.cameraManager.setTorchMode(this.cameraId, false);
            torchOn = false;
        } catch (Exception e) {
        }
    }

    /**
     * Static, so it holds no hidden reference to an enclosing instance; the controller is passed
     * in explicitly.
     */
    public static class TurnOffTask extends AsyncTask<Void, Void, Void> {
        private FlashlightController controller;

        @Override
        protected Void doInBackground(Void... params) {
            return runBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onTurnOffResult(result);
        }

        public TurnOffTask(FlashlightController controller) {
            this.controller = controller;
        }

        protected Void runBackground(Void... params) {
            return null;
        }

        protected void onTurnOffResult(Void result) {
            super.onPostExecute(result);
            this.controller.turnOff();
        }
    }

    public static class TurnOnTask extends AsyncTask<Void, Void, Boolean> {
        private FlashlightController controller;

        @Override
        protected Boolean doInBackground(Void... params) {
            return runInit(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onInitResult(result);
        }

        public TurnOnTask(FlashlightController controller) {
            this.controller = controller;
        }

        protected Boolean runInit(Void... params) {
            return this.controller.initCamera();
        }

        protected void onInitResult(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // Reached on the main thread only when the background lookup returned true; a
                // false result leaves the torch and torchOn untouched.
                this.controller.turnOn();
            }
        }
    }
}
