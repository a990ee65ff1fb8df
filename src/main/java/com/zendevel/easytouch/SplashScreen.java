/*
 * Full-screen splash screen. It applies the saved language, starts the shimmer animation on its
 * text, and after 5000 ms opens MainActivity and finishes. AdsManager.getInstance is called before
 * the layout is set, and its result is discarded. onDestroy cancels the pending navigation.
 */
package com.zendevel.easytouch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.zendevel.language.LanguageManager;
import com.zendevel.util.AdsManager;
import com.zendevel.util.DeviceUtils;
import com.zendevel.util.PrefUtils;
import com.zendevel.util.dpreference.ProviderPreferences;

import java.util.Locale;

import io.supercharge.shimmerlayout.ShimmerLayout;

import researchcenter.newversion.zendevel.easytouch.R;

public class SplashScreen extends Activity{

    private Handler handler;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The window is given a 32-bit RGBA pixel format once it is attached.
        this.getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProviderPreferences preferences = DeviceUtils.getPreferences(this);
        Locale locale = EasyTouchApplication.locales.get(PrefUtils.getIntPref(preferences, "LOCAL_POSITION_LANGUAGE", 0));
        DeviceUtils.setAppLocale(this, locale);
        // requestWindowFeature must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        AdsManager.getInstance(this);
        // If inflating the layout or finding the shimmer view throws, the exception is only logged
        // and no navigation is scheduled.
        try {
            setContentView(R.layout.activity_splashscreen);
            handler = new Handler();
            ShimmerLayout shimmerLayout = findViewById(R.id.shimmer_text);
            shimmerLayout.startShimmerAnimation();
            // The delay is 5000 ms, so MainActivity opens five seconds after onCreate unless
            // onDestroy removes the callback first.
            handler.postDelayed(() -> SplashScreen.this.goToMainActivity(),5000);
        } catch(Exception ex) {
            Log.d("SplashScreen", ""+ ex.toString());
        }
    }

    private void goToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Finishing the splash removes it from the back stack, so pressing back in MainActivity
        // does not return here.
        finish();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped by LanguageManager, the same way BaseToolbarActivity does,
        // so resources resolve in the chosen language.
        super.attachBaseContext(LanguageManager.wrapContext(base));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removing all callbacks drops the delayed navigation if the splash is destroyed
            // before the 5000 ms pass, so MainActivity is not started from a finished activity.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
