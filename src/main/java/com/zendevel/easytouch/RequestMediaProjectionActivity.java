/*
 * Asks the user for screen-capture consent and passes the answer on as a broadcast. onCreate reads
 * the launching intent's action to decide whether the request is for a screenshot or a recording,
 * then opens the system consent screen. onActivityResult broadcasts the granted projection data
 * under an action that matches that choice, or broadcasts a cancel action, and finishes in both
 * cases. A receiver registered in onCreate and removed in onDestroy lets an
 * "ACTION_STOP_SCREEN_SHOT" broadcast close the activity early.
 */
package com.zendevel.easytouch;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;

public class RequestMediaProjectionActivity extends Activity {
    /**
     * The values 17 and 18 are only internal tags that choose which success broadcast to send; 256
     * is the request code passed to startActivityForResult.
     */
    private static final int REQUEST_CAPTURE_SCREEN = 17;
    private static final int REQUEST_RECORD_SCREEN = 18;
    private static final int REQUEST_MEDIA_PROJECTION = 256;

    private MediaProjectionManager projectionManager;
    private int requestType = 0;
    /**
     * Lets another component close this activity while the consent screen is still pending, by
     * sending "ACTION_STOP_SCREEN_SHOT".
     */
    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if(intent.getAction().equals("ACTION_STOP_SCREEN_SHOT")) {
                    onBackPressed();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_STOP_SCREEN_SHOT");
        registerReceiver(stopReceiver, filter);
        Intent lastIntent = this.getIntent();
        // Only the exact screen-record action selects recording. Any other action, or no action at
        // all, falls back to a screenshot request.
        if (lastIntent!=null && lastIntent.getAction()!=null) {
            String actionIntent = lastIntent.getAction();
            if ("researchcenter.newversion.zendevel.easytouch.my_request_screen_record".equals(actionIntent)) {
                requestType = REQUEST_RECORD_SCREEN;
            } else {
                requestType = REQUEST_CAPTURE_SCREEN;
            }
        } else {
            requestType = REQUEST_CAPTURE_SCREEN;
        }
        projectionManager = (MediaProjectionManager) this.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // If the projection service is unavailable, the activity finishes without sending any
        // broadcast.
        if (projectionManager!=null) {
            this.startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
        } else {
            finish();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On consent, the result intent holding the projection token goes under the same extra key
        // for both request types; only the action string differs.
        if( requestCode == REQUEST_MEDIA_PROJECTION && resultCode == RESULT_OK) {
            Intent broadcastIntent = new Intent();
            if (requestType == REQUEST_CAPTURE_SCREEN) {
                broadcastIntent.setAction("researchcenter.newversion.zendevel.easytouchmy_request_capture_screen_ok");
                broadcastIntent.putExtra("researchcenter.newversion.zendevel.easytouchREQUEST_MEDIA_PROJECTION_RESULT_DATA", data);
            } else if (requestType == REQUEST_RECORD_SCREEN) {
                broadcastIntent.setAction("researchcenter.newversion.zendevel.easytouch.my_request_screen_record_ok");
                broadcastIntent.putExtra("researchcenter.newversion.zendevel.easytouchREQUEST_MEDIA_PROJECTION_RESULT_DATA", data);
            }
            // setPackage restricts delivery to receivers inside this app.
            broadcastIntent.setPackage(getPackageName());
            sendBroadcast(broadcastIntent);
        } else if (requestCode == REQUEST_MEDIA_PROJECTION && resultCode == RESULT_CANCELED) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("ACTION_REQUEST_PERMISSION_CANCEL");
            sendBroadcast(broadcastIntent);
        }
        // The activity finishes for every result, including unmatched request codes.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // catching it lets onDestroy complete.
        try {
            unregisterReceiver(stopReceiver);
        } catch(IllegalArgumentException e) {
        }
    }
}
