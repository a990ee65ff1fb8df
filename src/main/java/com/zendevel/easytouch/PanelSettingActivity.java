/*
 * Settings screen for the panel. The base class sets panel_setting_activity_layout and the panel
 * title, and initViews fills the screen's ViewPager with a ThemePageAdapter, opening on page 0.
 * Leaving the screen by back or by the toolbar's up arrow shows an interstitial ad and plays a
 * slide-out transition.
 */
package com.zendevel.easytouch;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.zendevel.adapter.ThemePageAdapter;
import com.zendevel.transition.ActivityTransitions;
import com.zendevel.util.AdsManager;

import researchcenter.newversion.zendevel.easytouch.R;

public class PanelSettingActivity extends BaseToolbarActivity {
    private ViewPager viewPager;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AdsManager.getInstance(this).showInterstitialAd();
        ActivityTransitions.slideOut(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        viewPager = findViewById(R.id.setting_layout_viewpager);
        // The adapter gets the support fragment manager, so its pages live as fragments of this
        // activity.
        ThemePageAdapter settingFragmentAdapter = new ThemePageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(settingFragmentAdapter);
        viewPager.setCurrentItem(0);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.panel_setting_activity_layout;
    }

    @Override
    public int getTitleResId() {
        return R.string.str_setting_panel_title;
    }
}
