/*
 * Lets the user set the floating button's animation speed (stored as 1, 2 or 3), size and
 * transparency (the seek bar progress), saving each through EasyTouchApplication and then
 * re-sending the start action to EasyTouchService if it is running. initViews reads the stored
 * values and treats -1 as unset: speed falls back to the normal radio, size and alpha to 50. A
 * seek bar value is saved only when the user lifts off the bar, not while dragging. Leaving shows
 * an interstitial ad and a slide-out transition.
 */
package com.zendevel.easytouch;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zendevel.service.EasyTouchService;
import com.zendevel.transition.ActivityTransitions;
import com.zendevel.util.AdsManager;
import com.zendevel.util.DeviceUtils;
import com.google.android.ads.nativetemplates.TemplateView;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import researchcenter.newversion.zendevel.easytouch.R;

public class DisplaySettingActivity extends BaseToolbarActivity {
    private RadioGroup animRadioGroup;
    private RadioButton smoothAnimRadio, normalAnimRadio, quickAnimRadio;
    private IndicatorSeekBar sizeSeekBar;
    private IndicatorSeekBar alphaSeekBar;
    /**
     * Holds the stored settings; assigned in initViews before any listener is attached.
     */
    private EasyTouchApplication app;
    private TemplateView adTemplate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initViews() {
        loadAds();
        app = (EasyTouchApplication) getApplicationContext();
        animRadioGroup = findViewById(R.id.display_setting_rg_anim);
        smoothAnimRadio = findViewById(R.id.display_setting_rb_anim_smooth);
        normalAnimRadio = findViewById(R.id.display_setting_rb_anim_normal);
        quickAnimRadio = findViewById(R.id.display_setting_rb_anim_quick);
        // Attached before the stored speed is restored, so the setChecked calls below fire this
        // listener, which saves the same value again and refreshes a running service.
        animRadioGroup.setOnCheckedChangeListener(checkedListener);
        sizeSeekBar = findViewById(R.id.display_setting_seekbar_size);
        alphaSeekBar = findViewById(R.id.display_setting_seekbar_alpha);
        // Only onStopTrackingTouch saves anything; the other two callbacks do nothing.
        sizeSeekBar.setOnSeekChangeListener(seekListener);
        alphaSeekBar.setOnSeekChangeListener(seekListener);
        int animSpeed = app.getAnimSpeed();
        int size = app.getButtonSize();
        int alpha = app.getButtonAlpha();
        // -1 means never set. A stored value outside 1 to 3 matches no case, leaving no radio
        // checked.
        if (animSpeed == -1) {
            normalAnimRadio.setChecked(true);
        } else {
            switch (animSpeed) {
                case 1:
                    smoothAnimRadio.setChecked(true);
                    break;
                case 2:
                    normalAnimRadio.setChecked(true);
                    break;
                case 3:
                    quickAnimRadio.setChecked(true);
                    break;
            }
        }
        if (size == -1) {
            // 50 is used when no size has been stored.
            sizeSeekBar.setProgress(50);
        } else {
            sizeSeekBar.setProgress(size);
        }
        if (alpha == -1) {
            alphaSeekBar.setProgress(50);
        } else {
            alphaSeekBar.setProgress(alpha);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AdsManager.getInstance(this).showInterstitialAd();
        ActivityTransitions.slideOut(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public int getContentLayoutId() {
        return R.layout.display_setting_activity_layout;
    }

    // Restarts the running floating button service so it picks up the new settings
    public void refreshRunningService() {
        // The intent is sent only when the service already runs, so changing a setting never
        // starts it.
        if (DeviceUtils.isServiceRunning(this, EasyTouchService.class)) {
            Intent intent = new Intent(this, EasyTouchService.class);
            intent.setAction("researchcenter.newversion.zendevel.easytouch.action.startforeground");
            startService(intent);
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.str_setting_display_title;
    }

    /**
     * Maps the smooth, normal and quick radios to speeds 1, 2 and 3; each choice is saved and then
     * pushed to a running service.
     */
    private RadioGroup.OnCheckedChangeListener checkedListener = (group, checkedId) -> {
        switch (checkedId) {
            case R.id.display_setting_rb_anim_smooth:
                smoothAnimRadio.setChecked(true);
                app.setAnimSpeed(1);
                refreshRunningService();
                break;
            case R.id.display_setting_rb_anim_normal:
                normalAnimRadio.setChecked(true);
                app.setAnimSpeed(2);
                refreshRunningService();
                break;
            case R.id.display_setting_rb_anim_quick:
                quickAnimRadio.setChecked(true);
                app.setAnimSpeed(3);
                refreshRunningService();
                break;
        }
    };

    private OnSeekChangeListener seekListener = new OnSeekChangeListener() {

        @Override
        public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            // One listener serves both bars, so the view id decides which setting the progress is
            // saved to.
            switch (seekBar.getId()) {
                case R.id.display_setting_seekbar_size:
                    app.setButtonSize(seekBar.getProgress());
                    refreshRunningService();
                    break;
                case R.id.display_setting_seekbar_alpha:
                    app.setButtonAlpha(seekBar.getProgress());
                    refreshRunningService();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onSeeking(SeekParams seekParams) {

        }

        @Override
        public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

        }
    };

    /**
     * Called first in initViews; the native ad is placed into the template view from the layout.
     */
    private void loadAds() {
        adTemplate = findViewById(R.id.my_native_ads_template);
        AdsManager.getInstance(this).showNativeAd(adTemplate);
    }
}
