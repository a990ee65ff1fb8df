/*
 * Settings row built the same way as ControlCenterSettingItem, but it inflates item_setting and
 * reads the ZendeVelSettingItem attributes. One pass over the XML attributes sets the title, an
 * optional tinted icon, and which of the switch, content text and next arrow are turned visible.
 * Flags only ever switch children to visible, so any child left unflagged keeps the visibility the
 * layout defines. Afterwards callers may update the content text, set the switch state or fetch
 * the switch.
 */
package com.zendevel.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import researchcenter.newversion.zendevel.easytouch.R;

public class ZendeVelSettingItem extends RelativeLayout {

    private TextView titleView;

    private ImageView iconView;
    private SwitchButton switchButton;
    private ImageView nextButton;
    private TextView contentView;
    private String titleText;
    private String contentText;
    private boolean showSwitch;
    private boolean showContent;
    private boolean showNext;
    private Drawable iconDrawable;
    private int iconTint;

    /**
     * This is the only constructor, and a null AttributeSet yields a row with no title, no icon
     * and nothing extra shown.
     */
    public ZendeVelSettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Attached to this view, so the child ids used below are looked up inside the inflated
        // layout.
        LayoutInflater.from(context).inflate(R.layout.item_setting, this, true);
        iconView = findViewById(R.id.control_setting_item_icon);
        titleView = findViewById(R.id.control_setting_item_title);
        switchButton = findViewById(R.id.control_setting_item_switch_btn);
        contentView = findViewById(R.id.control_setting_item_content);
        nextButton = findViewById(R.id.control_setting_item_btn_next);
        TypedArray array = null;
        if (attrs != null) {
            array = context.obtainStyledAttributes(attrs, R.styleable.ZendeVelSettingItem);
        }

        // With no attrs, every flag stays false and the title is null.
        if (array != null) {
            titleText = array.getString(R.styleable.ZendeVelSettingItem_itemTitle);
            showSwitch = array.getBoolean(R.styleable.ZendeVelSettingItem_showSwitch, false);
            showContent = array.getBoolean(R.styleable.ZendeVelSettingItem_showContent, false);
            showNext = array.getBoolean(R.styleable.ZendeVelSettingItem_showNext, false);
            if (showContent) {
                // Skipped unless showContent is true, leaving contentText null.
                contentText = array.getString(R.styleable.ZendeVelSettingItem_itemContent);
            }
            iconDrawable = array.getDrawable(R.styleable.ZendeVelSettingItem_itemIcon);
            // Falling back to the transparent color marks the tint as absent.
            iconTint = array.getColor(R.styleable.ZendeVelSettingItem_itemIconTint, getResources().getColor(R.color.transparent));
            array.recycle();
        }

        titleView.setText(titleText);
        if (showSwitch) {
            switchButton.setVisibility(VISIBLE);
        }
        if (showContent) {
            contentView.setVisibility(VISIBLE);
            contentView.setText(contentText);
        }
        if (iconDrawable != null) {
            iconView.setImageDrawable(iconDrawable);
            // A tint equal to the transparent color is never applied, and no tint is applied when
            // no icon was given.
            if (iconTint != getResources().getColor(R.color.transparent)) {
                ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(iconTint));
            }
        }
        if (showNext) {
            nextButton.setVisibility(VISIBLE);
        }
    }

    public void setContentText(String text) {
        // Has no effect unless showContent was set in XML.
        if (showContent) {
            contentView.setVisibility(VISIBLE);
            contentView.setText(text);
        }
    }

    public void setSwitchEnable(boolean isEnable) {
        // Exceptions from setChecked are caught and dropped, so a failed update is silent.
        try {
            switchButton.setChecked(isEnable);
        } catch (Exception e) {
            // ignored
        }
    }

    public SwitchButton getSwitchBtn() {
        return switchButton;
    }
}
