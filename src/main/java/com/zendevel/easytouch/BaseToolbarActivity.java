/*
 * Base activity for screens that have a toolbar. onCreate first applies the saved language, then
 * sets the layout a subclass supplies, builds the toolbar, and finally calls initData and then
 * initViews. Subclasses choose their layout by overriding getContentLayoutId and their title by
 * overriding getTitleResId.
 */
package com.zendevel.easytouch;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zendevel.language.LanguageManager;
import com.zendevel.util.DeviceUtils;
import com.zendevel.util.PrefUtils;
import com.zendevel.util.dpreference.ProviderPreferences;

import java.util.Locale;

import researchcenter.newversion.zendevel.easytouch.R;

public abstract class BaseToolbarActivity extends AppCompatActivity {
    protected Toolbar toolbar;
    protected TextView toolbarTitle;
    // Marker value meaning no content layout is set
    protected int contentLayoutId = -9999999;

    public abstract void initViews();
    public abstract void initData();
    public int getContentLayoutId() {
        return contentLayoutId;
    }
    public int getTitleResId() {
        return R.string.app_name;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageManager.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProviderPreferences preferences = DeviceUtils.getPreferences(this);
        // The stored int preference, 0 when unset, is used to pick the locale from
        // EasyTouchApplication.locales before any view is inflated.
        Locale locale = EasyTouchApplication.locales.get(PrefUtils.getIntPref(preferences ,"LOCAL_POSITION_LANGUAGE", 0));
        DeviceUtils.setAppLocale(this, locale);
        overridePendingTransition(R.anim.my_anim_fade_in, R.anim.my_anim_fade_out);
        // setupToolbar runs after this because it looks up R.id.my_toolbar and its title view in
        // the layout set here.
        if(getContentLayoutId() != -9999999) {
            setContentView(getContentLayoutId());
        }
        setupToolbar();
        // initData runs before initViews, so views can be built from data the subclass has already
        // prepared.
        initData();
        initViews();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * The title is shown in the custom toolbar_title TextView, and the action bar's own title is
     * hidden further down so that the text does not appear twice.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.my_toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);

        toolbarTitle.setText(getResources().getString(getTitleResId()));

        setSupportActionBar(toolbar);

        // setStatusBarColor exists only from API 21, and it takes effect only when
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    public void setHomeAsUpEnabled(boolean isShow){
        // The action bar is checked for null here because it is only present after setupToolbar
        // has run.
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(isShow);
        }
    }
}
