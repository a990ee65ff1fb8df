/*
 * Asks the user for a star rating. A rating of 4 or more opens the app's store page, records a
 * flag in preferences and closes. A lower rating swaps the content to a feedback layout instead.
 * The public mode field decides whether quitting also finishes the host activity. Only MODE_BACK
 * does, and it needs the context to be an Activity. The dialog is not shown in the constructor.
 */
package com.zendevel.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.zendevel.util.DeviceUtils;
import com.zendevel.util.PrefUtils;
import com.zendevel.util.dpreference.ProviderPreferences;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import researchcenter.newversion.zendevel.easytouch.R;

public class ReviewDialog extends Dialog {

    private Context context;
    private ProviderPreferences preferences;
    private SimpleRatingBar ratingBar;
    /**
     * It stays null unless the caller sets it, and while it is null no quit path finishes the
     * activity.
     */
    public ReviewMode mode;
    private Button quitButton, rateButton;

    public ReviewDialog(Context context) {
        super(context, R.style.Theme_Dialog);
        this.context = context;
        setContentView(R.layout.dialog_review);
        initViews();
    }

    private void initViews() {
        preferences = DeviceUtils.getPreferences(context);
        ratingBar = findViewById(R.id.dialog_review_img_rate);
        rateButton = findViewById(R.id.dialog_review_bt_review);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ratingBar.getRating() >= 4f) {
                    // The market: scheme needs a store app to handle it; if none can, the
                    // exception is printed, and the dialog still closes and the flag below is
                    // still set.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=researchcenter.newversion.zendevel.easytouch"));
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dismiss();
                    PrefUtils.setBooleanPref(preferences, "is_user_rate_app_five_star", true);
                } else {
                    showFeedbackView();
                }
            }
        });
        quitButton = findViewById(R.id.dialog_review_bt_quit);
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (mode == ReviewMode.MODE_BACK)
                    ((Activity) context).finish();
            }
        });
    }

    private void showFeedbackView() {
        // This replaces the whole content view, so the rating bar and old buttons leave the screen
        // and the button fields are rebound to the new layout.
        setContentView(R.layout.dialog_give_feedback);
        rateButton = findViewById(R.id.dialog_give_feedback_bt_review);
        quitButton = findViewById(R.id.dialog_give_feedback_bt_quit);
        // Both feedback buttons act the same way: they close the dialog, and in MODE_BACK they
        // also finish the activity; nothing is sent from here.
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (mode == ReviewMode.MODE_BACK)
                    ((Activity) context).finish();
            }
        });
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (mode == ReviewMode.MODE_BACK)
                    ((Activity) context).finish();
            }
        });
    }

    public enum ReviewMode {
        MODE_BACK, MODE_RATE_US_MENU
    }
}
