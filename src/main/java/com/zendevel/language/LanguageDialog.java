/*
 * A single-choice dialog over EasyTouchApplication.languageList that opens with the stored
 * LOCAL_POSITION_LANGUAGE entry checked, or the first entry when nothing is stored. A tap closes
 * the dialog and then passes the tapped index to the listener. The dialog itself stores nothing,
 * so saving the choice is the listener's job.
 */
package com.zendevel.language;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zendevel.easytouch.EasyTouchApplication;
import com.zendevel.util.DeviceUtils;
import com.zendevel.util.PrefUtils;

import researchcenter.newversion.zendevel.easytouch.R;

/**
 * Lists EasyTouchApplication.languageList with the stored choice checked, and reports the picked
 * position to the listener after closing.
 */
public class LanguageDialog extends DialogFragment {
    private DialogInterface.OnClickListener listener;

    public void setListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The index is also a position in EasyTouchApplication.locales, because the two lists are
        // index-aligned.
        int current = PrefUtils.getIntPref(DeviceUtils.getPreferences(getActivity()), "LOCAL_POSITION_LANGUAGE", 0);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.str_language)
                .setSingleChoiceItems(EasyTouchApplication.languageList.toArray(new String[0]), current, (dialog, which) -> {
                    // Dismissal comes first, so the listener runs with the dialog already closed;
                    // with a null listener a tap only closes it.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                })
                .create();
    }
}
