/*
 * Lets the user pick the countdown length with a number picker and stores it under the preference
 * key that CountDownDialog reads. The picker starts at the stored value, or 3 if none is stored.
 * Confirm saves the picked value and cancel saves nothing; both dismiss before calling the
 * optional ButtonClickListener. The dialog is not shown in the constructor.
 */
package com.zendevel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.zendevel.util.DeviceUtils;
import com.zendevel.util.PrefUtils;
import com.zendevel.util.dpreference.ProviderPreferences;
import com.shawnlin.numberpicker.NumberPicker;

import researchcenter.newversion.zendevel.easytouch.R;

public class CountDownSettingDialog extends Dialog {
    private Context context;
    private ProviderPreferences preferences;
    private NumberPicker picker;
    private Button cancelButton, okButton;
    private ButtonClickListener listener;

    public CountDownSettingDialog(Context context) {
        super(context, R.style.Theme_Dialog);
        this.context = context;
        preferences = DeviceUtils.getPreferences(this.context);
        setContentView(R.layout.dialog_countdown_timer_setting);
        initViews();
    }

    private void initViews() {
        picker = findViewById(R.id.number_picker);
        cancelButton = findViewById(R.id.dialog_default_new_bt_left);
        okButton = findViewById(R.id.dialog_default_new_bt_right);
        // The key and default match CountDownDialog, so changing only one side makes the two
        // disagree.
        final int value = PrefUtils.getIntPref(preferences, "SCREEN_RECORDER_COUNTDOWN_TIMER", 3);
        picker.setValue(value);
        cancelButton.setOnClickListener(this::onCancel);
        okButton.setOnClickListener(this::onConfirm);
    }

    private void onCancel(View v) {
        dismiss();
        if (listener != null) {
            listener.onCancel();
        }
    }

    private void onConfirm(View v) {
        // The value is written before the listener runs, so a listener that starts a countdown
        // already finds the new value stored.
        PrefUtils.setIntPref(preferences, "SCREEN_RECORDER_COUNTDOWN_TIMER", picker.getValue());
        dismiss();
        if (listener != null) {
            listener.onConfirm();
        }
    }

    public void setListener(ButtonClickListener listener) {
        this.listener = listener;
    }
}
