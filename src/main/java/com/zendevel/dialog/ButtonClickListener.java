/*
 * Two callbacks a dialog calls after dismissing itself: cancel or confirm.
 */
package com.zendevel.dialog;

public interface ButtonClickListener {
    void onCancel();

    void onConfirm();
}
