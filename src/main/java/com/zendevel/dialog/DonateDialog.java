/*
 * The nested builder collects an optional animation, message, button text and click listener,
 * inflates the donate layout, and fits it to the screen. create returns a configured dialog that
 * is not yet shown. show calls create and displays the result as cancelable, including by a touch
 * outside. The button reports BUTTON_NEUTRAL to the listener and then dismisses the dialog.
 */
package com.zendevel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import researchcenter.newversion.zendevel.easytouch.R;

public class DonateDialog extends Dialog {
    public DonateDialog(Context context) {
        super(context, R.style.rating_dialog_style);
    }

    public static class DonateDialogBuilder {
        // Attributes
        private int animationRes = -999;
        private CharSequence buttonText;
        private CharSequence contentText;
        private DialogInterface.OnClickListener buttonListener;

        // Views
        private LottieAnimationView animationView;
        private TextView contentView;
        private Button button;
        /**
         * create sets this field and onButtonClick reads it, so a click acts on the most recently
         * created dialog.
         */
        private DonateDialog dialog;
        private Context context;

        public DonateDialogBuilder(Context context) {
            this.context = context;
        }

        public DonateDialogBuilder setContent(CharSequence text) {
            contentText = text;
            return this;
        }

        public DonateDialogBuilder setButton(CharSequence text, DialogInterface.OnClickListener onClickListener) {
            buttonText = text;
            buttonListener = onClickListener;
            return this;
        }

        public DonateDialog create() {
            final View view = LayoutInflater.from(context).inflate(R.layout.dialog_donate, null);
            dialog = new DonateDialog(context);
            // view
            animationView = view.findViewById(R.id.dialog_donate_upgrade_image);
            button = view.findViewById(R.id.dialog_donate_upgrade_button);
            contentView = view.findViewById(R.id.dialog_donate_upgrade_content);

            // inject data into views
            if (animationRes != -999)
                animationView.setAnimation(animationRes);
            if (contentText != null) {
                contentView.setText(contentText);
            }
            if (buttonText != null) {
                button.setText(buttonText);
            }
            button.setOnClickListener(v -> {
                onButtonClick(v);
            });
            // set size for dialog
            view.measure(View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int measureHeight = view.getMeasuredHeight();
            // Caps the height at 80% of the screen: on a 2000 px tall screen maxHeight is 1600, so
            // a view measuring 1800 gets 1600, while one measuring 900 keeps wrap_content.
            int maxHeight = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.8);
            // set layout params
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (measureHeight >= maxHeight)
                layoutParams.height = maxHeight;
            dialog.setContentView(view, layoutParams);
            // set layout params for dialog window
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialogWindow.setGravity(Gravity.CENTER);
            }
            return dialog;
        }

        private void onButtonClick(View view) {
            // The listener is optional, and the dialog closes even when none was given.
            if (buttonListener != null)
                buttonListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
            dialog.dismiss();
        }

        public DonateDialog show() {
            // Each call builds a new dialog and view, so repeated calls never reuse an earlier
            // one.
            dialog = create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            return dialog;
        }
    }
}
