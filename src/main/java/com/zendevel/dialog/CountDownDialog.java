/*
 * Counts down a number of seconds read from preferences and shows each second in a text view. It
 * then dismisses itself and notifies an optional finish listener. The count comes from the
 * preference key that CountDownSettingDialog writes, with 3 as the default. The timer starts in
 * the constructor but the dialog is not shown there, so the caller shows it and sets the listener.
 */
package com.zendevel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.TextView;

import com.zendevel.util.DeviceUtils;
import com.zendevel.util.PrefUtils;
import com.zendevel.util.dpreference.ProviderPreferences;

import researchcenter.newversion.zendevel.easytouch.R;

public class CountDownDialog extends Dialog {
    private String logTag = "CountDownDialog---";
    private Context context;
    private ProviderPreferences preferences;
    private TextView timerText;
    private CountDownTimer timer;
    private OnFinishListener listener;

    public CountDownDialog(Context context) {
        super(context, R.style.Theme_Dialog);
        this.context = context;
        startTimer();
    }

    private void startTimer() {

        setContentView(R.layout.countdown_timer_popup);
        timerText = findViewById(R.id.countdown_timer_text);
        preferences = DeviceUtils.getPreferences(context);
        final int value = PrefUtils.getIntPref(preferences, "SCREEN_RECORDER_COUNTDOWN_TIMER", 3);
        // The extra second gives every number from value downward time to appear before onFinish;
        // with the default 3, the timer runs 4000 ms and ticks once a second.
        timer = new CountDownTimer((value + 1) * 1000, 1000L) {
            // The counter is kept apart from millisUntilFinished; each tick displays it and then
            // lowers it by one.
            int time = value;

            @Override
            public void onTick(long millisUntilFinished) {
                Log.d(logTag, "onTick: time " + time);
                timerText.setText("" + time);
                time--;
            }

            @Override
            public void onFinish() {
                dismiss();
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        timer.start();
        // Back cancels the countdown, and with it the action it leads to.
        setOnCancelListener(dialog -> timer.cancel());
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
