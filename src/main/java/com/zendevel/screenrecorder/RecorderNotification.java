/*
 * Builds and updates the ongoing notification shown while recording. The constructor creates the
 * low-importance channel on Android 8 and later, createNotification gives the first notification
 * for startForeground, and updateRecordingTime reposts it under ID with the elapsed time. Every
 * notification carries a stop action that sends the stop_recorder action to RecorderScreenService.
 * cancel removes the notification and resets the remembered time for the next recording.
 */
package com.zendevel.screenrecorder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateUtils;

import com.zendevel.service.RecorderScreenService;

import researchcenter.newversion.zendevel.easytouch.R;

/**
 * The recorder's foreground notification: elapsed time and a stop action. It uses the id that
 * RecorderScreenService passes to startForeground, so updates replace that notification.
 */
public class RecorderNotification extends ContextWrapper {
    public static final int ID = 8191;
    private static final String CHANNEL_ID = "Recording";
    private NotificationManager manager;
    /**
     * The last second shown. -1 matches no real time, so the first update always posts.
     */
    private long shownSeconds = -1;

    public RecorderNotification(Context context) {
        super(context);
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.recorder_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
    }

    public Notification createNotification() {
        return build(getString(R.string.recorder_notification_title));
    }

    /**
     * Shows the elapsed time, refreshed once per second at most.
     */
    public void updateRecordingTime(long timeMs) {
        // Integer division truncates: 1000 ms and 1999 ms both give 1, so the second of those
        // calls returns without posting.
        long seconds = timeMs / 1000;
        if (seconds == shownSeconds) return;
        shownSeconds = seconds;
        manager.notify(ID, build(getString(R.string.recorder_notification_length, DateUtils.formatElapsedTime(seconds))));
    }

    public void cancel() {
        shownSeconds = -1;
        manager.cancel(ID);
    }

    private Notification build(String text) {
        Intent stop = new Intent(this, RecorderScreenService.class)
                .setAction("researchcenter.newversion.zendevel.easytouch.stop_recorder");
        // A fixed request code with FLAG_UPDATE_CURRENT makes every build reuse the same
        // PendingIntent instead of adding new ones.
        PendingIntent stopIntent = PendingIntent.getService(this, 1, stop,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // Channels do not exist before Android 8, so older versions use the builder without a
        // channel id.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
        // setOnlyAlertOnce keeps the once-a-second reposts from alerting the user again.
        return builder.setSmallIcon(R.drawable.recorder_ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .addAction(R.drawable.recorder_ic_stop, getString(R.string.recorder_stop), stopIntent)
                .build();
    }
}
