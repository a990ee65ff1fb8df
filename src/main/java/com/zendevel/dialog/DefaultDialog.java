/*
 * A general message dialog with a title, message, optional image and left and right buttons, set
 * up through setters after construction. Both buttons close the dialog before calling the matching
 * ButtonClickListener method: left for cancel, right for confirm. Setters only change views the
 * layout already holds and never undo an earlier hide, so one instance is meant to be set up once.
 * The caller shows it.
 */
package com.zendevel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import researchcenter.newversion.zendevel.easytouch.R;

public class DefaultDialog extends Dialog {
    private TextView titleView;
    private TextView messageView;
    private ImageView imageView;
    private View contentView;
    private Button leftButton;
    private Button rightButton;

    public DefaultDialog(Context context) {
        super(context, R.style.Theme_Dialog);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_default_new_layout);
        titleView = findViewById(R.id.dialog_default_new_title);
        messageView = findViewById(R.id.dialog_default_new_message);
        imageView = findViewById(R.id.dialog_default_new_img);
        contentView = findViewById(R.id.dialog_default_new_content_view);
        leftButton = findViewById(R.id.dialog_default_new_bt_left);
        rightButton = findViewById(R.id.dialog_default_new_bt_right);
    }

    /**
     * Until this is called the buttons have no click handler; the listener is called without a
     * check, so it must be non-null.
     */
    public void setButtonListener(ButtonClickListener listener) {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onCancel();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onConfirm();
            }
        });
    }

    public void showTitle(int resId) {
        if (titleView != null)
            titleView.setText(resId);
    }

    /**
     * Null hides the message; a later non-null text sets the text but leaves the view hidden.
     */
    public void setMessage(String message) {
        if (message == null) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
        }
    }

    public void setImage(int resId) {
        // The image is made visible on every call, so an image set here always shows.
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(resId);
    }

    public void setRightButtonText(int resId) {
        rightButton.setText(resId);
    }

    public void setLeftButtonText(int resId) {
        leftButton.setText(resId);
    }

    public void setButtonMode(ButtonMode mode) {
        // TWO_BUTTON changes nothing, so it cannot bring back a left button that was already
        // hidden.
        if (mode == ButtonMode.ONE_BUTTON) {
            if (leftButton != null) {
                leftButton.setVisibility(View.GONE);
            }
        }
    }

    public enum ButtonMode {
        ONE_BUTTON, TWO_BUTTON
    }
}
