/*
 * A SwitchCompat subclass that adds no behaviour; its one constructor passes the context and
 * layout attributes to the parent.
 */
package com.zendevel.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * The on/off switch that a settings row holds.
 */
public class SwitchButton extends SwitchCompat {
    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
