/*
 * Handles one permission-related request per launch, chosen by the intent action. The settings and
 * accessibility actions show a dialog whose OK button opens the matching system screen. The
 * notification action opens notification-listener settings directly, and the storage, camera,
 * phone and voice actions make runtime requests on API 23 and later. pendingAction records which
 * runtime request was made, so onResume can ask once more while the permission is still missing.
 * The activity finishes after a permission result, after a dialog button or cancel, or when
 * nothing needs asking.
 */
package com.zendevel.easytouch;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.zendevel.util.DeviceUtils;

import researchcenter.newversion.zendevel.easytouch.R;

public class RequestPermissionActivity extends AppCompatActivity {
    private String logTag = "RequestPermissionActivity";
    private Context appContext;
    // Permission request still to be re-checked in onResume (2..5), -1 when none
    private int pendingAction = -1;
    /**
     * Each request code is paired with one permission array; only storageRequestCode gets special
     * handling in onRequestPermissionsResult.
     */
    private final int storageRequestCode = 2027;
    private final int cameraRequestCode = 2028;
    private final int phoneRequestCode = 2029;
    private final int voiceRequestCode = 2030;
    private String storagePermissions[] = new String[]
            {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
    private String cameraPermissions[] = new String[] {Manifest.permission.CAMERA};
    private String phonePermissions[] = new String[] {Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE};
    /**
     * The voice set includes both storage permissions, so a single voice request also covers
     * storage.
     */
    private String voicePermissions[] = new String[]
            {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
    }

    /**
     * appContext is set here before any branch runs, because onResume and the dialog handlers read
     * it later.
     */
    public void handleIntent() {
        appContext = this.getApplicationContext();
        Intent lastIntent = this.getIntent();
        if (lastIntent != null) {
            String actionIntent = lastIntent.getAction();
            if (actionIntent != null) {
                if(actionIntent.equals("INTENT_EXTRA_SETTINGS_PERMISSION")) {
                    showDialog(getString(R.string.str_grant_permission),
                            getString(R.string.request_write_permission_detail),
                            1);
                    // The values 0 here and 1 below have no case in onResume, so these requests
                    // are never re-checked there.
                    pendingAction = 0;
                } else if(actionIntent.equals("INTENT_EXTRA_ACESSIBILITY_PERMISSION")) {
                    showDialog(getString(R.string.str_grant_permission),
                            getString(R.string.accessibility_service_summary),
                            2);
                } else if(actionIntent.equals("INTENT_EXTRA_GRANT_NOTIFICATION_PERMISSION")) {
                    try {
                        // The settings screen is started from the application context, which needs
                        // FLAG_ACTIVITY_NEW_TASK. The activity finishes whether or not the screen
                        // opened, and any exception also ends in finish.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Intent intentToSettings = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                            intentToSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            appContext.startActivity(intentToSettings);
                            pendingAction = 1;
                        }
                        finish();
                    } catch (Exception e) {
                        finish();
                    }
                } else if(actionIntent.equals("INTENT_EXTRA_GRANT_WRITE_EXTERNAL_PERMISSION")) {
                    // Runtime permissions exist only from API 23; below it they are held already, so
                    // the activity just closes. Each branch records in pendingAction which request
                    // onResume should re-check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ActivityCompat.requestPermissions(this, storagePermissions, storageRequestCode);
                        pendingAction = 2;
                    } else {
                        finish();
                    }
                } else if(actionIntent.equals("INTENT_EXTRA_GRANT_CAMERA_PERMISSION")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ActivityCompat.requestPermissions(this, cameraPermissions, cameraRequestCode);
                        pendingAction = 3;
                    } else {
                        finish();
                    }
                } else if(actionIntent.equals("INTENT_EXTRA_CALL_PHONE_PERMISSION")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ActivityCompat.requestPermissions(this, phonePermissions, phoneRequestCode);
                        pendingAction = 4;
                    } else {
                        finish();
                    }
                } else if (actionIntent.equals("INTENT_EXTRA_GRANT_VOICE_PERMISSION")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ActivityCompat.requestPermissions(this, voicePermissions, voiceRequestCode);
                        pendingAction = 5;
                    } else {
                        finish();
                    }
                }
            }
        }
    }

    /**
     * onResume also runs right after onCreate. Each case asks at most once more and then resets
     * pendingAction to -1, so later resumes fall through to default. For example, a camera launch
     * sets pendingAction to 3; if the camera permission is still missing, one more request is
     * made, and after that nothing happens.
     */
    @Override
    protected void onResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch(pendingAction) {
                case 2:
                    // Storage is re-requested only while isWriteStorageDenied returns true.
                    if(DeviceUtils.isWriteStorageDenied(appContext)) {
                        ActivityCompat.requestPermissions(this, storagePermissions, storageRequestCode);
                    }
                    pendingAction = -1;
                    break;
                case 3:
                    if (!DeviceUtils.hasCameraPermission(appContext)) {
                        ActivityCompat.requestPermissions(this, cameraPermissions, cameraRequestCode);
                    }
                    pendingAction = -1;
                    break;
                case 4:
                    // If either permission is missing, both phone permissions are requested again
                    // together.
                    if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(appContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, phonePermissions, phoneRequestCode);
                    }
                    pendingAction = -1;
                    break;
                case 5:
                    if (DeviceUtils.hasAnyMediaPermissionMissing(appContext)) {
                        ActivityCompat.requestPermissions(this, voicePermissions, voiceRequestCode);
                    }
                    pendingAction = -1;
                    break;
                default:
                    break;
            }
        }
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == storageRequestCode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                DeviceUtils.isWriteStorageDenied(appContext);
            }
        }
        // Every permission result ends the activity, whether granted or denied and whatever the
        // request code.
        finish();
    }

    /**
     * dialogType is passed through to the OK handler: 1 means the write-settings prompt and 2
     * means the accessibility prompt. If building or showing the dialog throws, the activity
     * finishes.
     */
    private void showDialog(String title, String message, int dialogType) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getString(android.R.string.ok), (dialog, which) -> {
                RequestPermissionActivity.this.onDialogButtonClicked(dialogType, dialog, which);
            });
            builder.setOnCancelListener((dialog) -> {
                onDialogCancelled(dialog);
            });
            builder.show();
        } catch(Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private void onDialogButtonClicked(int dialogType, DialogInterface dialog, int whichButton) {
        switch (dialogType) {
            case 1:
                // On API 23 and later, the manage-write-settings screen opens for this package,
                // for example "package:" followed by the package name, only when
                // Settings.System.canWrite is false. Otherwise the activity just finishes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(!Settings.System.canWrite(appContext)) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                Uri.parse("package:" + appContext.getPackageName()));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(intent);
                    }
                }
                finish();
                break;
            case 2:
                openAccessibilitySettings();
                finish();
                break;
        }

    }

    /**
     * Dismissing the dialog with back or a tap outside ends the activity without opening any
     * settings screen.
     */
    private void onDialogCancelled(DialogInterface dialogInterface) {
        finish();
    }

    /**
     * Both screens start from this activity's context, so no NEW_TASK flag is needed; the caller
     * finishes right after this method returns.
     */
    private void openAccessibilitySettings() {
        Intent intentToStartSettings = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        startActivity(intentToStartSettings);
        // The guide goes over the settings screen for this step.
        startActivity(new Intent(this, GuideOverlayActivity.class));
    }
}
