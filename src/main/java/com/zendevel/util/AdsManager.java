/*
 * Wraps the Google Mobile Ads SDK in a lazily built singleton. The constructor starts an
 * interstitial load that keeps itself refilled, and a native ad load whose result is cached in a
 * field. After each close the interstitial is requested again, and after a failed load a retry is
 * posted twenty seconds later, so showing only has to check isLoaded. showNativeAd hands the
 * cached native ad to a TemplateView. Every request uses the same test-device id, and the ad unit
 * ids come from string resources.
 */
package com.zendevel.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.lang.ref.WeakReference;

import researchcenter.newversion.zendevel.easytouch.R;

/**
 * Process-wide holder for one interstitial ad and one preloaded native ad. Ads are requested only
 * if DeviceUtils.showAds is true when the first instance is built. Later changes to that flag only
 * decide whether ads are shown.
 */
public class AdsManager {
    /**
     * Added to every AdRequest built in this class so that device is served test ads.
     */
    private static final String TEST_DEVICE_ID = "E251924D5C30651DBA6E82C5BAFF0DB3";

    /**
     * Volatile so the unsynchronized first check in getInstance never sees a partly built object.
     */
    private static volatile AdsManager instance;

    private InterstitialAd interstitialAd;
    private UnifiedNativeAd nativeAd;
    private int loadAttempts = 0;
    /**
     * Held weakly so the singleton does not keep the first caller's context alive;
     * initInterstitialAds returns early if it has been collected.
     */
    private WeakReference<Context> contextRef;
    public static boolean adsEnabled = false;

    private AdsManager(Context context) {
        contextRef = new WeakReference<>(context);

        if(DeviceUtils.showAds) {
            initInterstitialAds();
            loadNativeAd();
        }
    }

    /**
     * Double-checked locking: only the first caller's context is used, and later calls ignore
     * their argument.
     */
    public static AdsManager getInstance(Context context){
        if (instance == null){
            synchronized (AdsManager.class){
                if (instance == null) {
                    instance = new AdsManager(context);
                }
            }
        }

        return instance;
    }

    private void initInterstitialAds(){
        Context context = contextRef.get();
        Log.d("jokerx", "AdsManager :: initInterstitialAds :: context == null : " + (context == null));
        // Returning here leaves interstitialAd null, so showInterstitialAd never shows anything.
        if(context == null){
            return;
        }

        // The singleton outlives any Activity, so the ad holds the application context.
        interstitialAd = new InterstitialAd(context.getApplicationContext());
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.popup_full_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            // Called from the delayed Handler post; the catch keeps an exception from the retry
            // from escaping into that looper.
            private void retryLoad(){
                try {
                    interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(TEST_DEVICE_ID).build());
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // A shown interstitial cannot be shown again, so a new one is requested at once
                // for the next show call.
                interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(TEST_DEVICE_ID).build());
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Retries 20000 ms (20 s) later on the current thread's looper; a failed retry
                // lands here again, so retries repeat every 20 s until a load succeeds.
                new Handler().postDelayed(this::retryLoad, 20000);
            }
        });

        interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(TEST_DEVICE_ID).build());
    }

    public void showInterstitialAd(){
        Log.d("jokerx", "AdsManager :: showAdsFullNoCount -----------------");

        if(!DeviceUtils.showAds) return;

        // Nothing is queued: if the ad is still loading or failed, this call simply does nothing.
        if(interstitialAd != null && interstitialAd.isLoaded()){
            Log.d("jokerx", "AdsManager :: showAdsFullNoCount :: show ads");
            interstitialAd.show();
        }
    }

    public void loadNativeAd(){
        Context context = contextRef.get();
        MobileAds.initialize(context);

        AdLoader.Builder builder = new AdLoader.Builder(context, context.getResources().getString(R.string.popup_native_unit_id));
        // Each successful load replaces the cached ad, so showNativeAd uses whichever ad arrived
        // last.
        builder.forUnifiedNativeAd(ad -> nativeAd = ad);

        AdLoader adLoader = builder.build();

        adLoader.loadAd(new AdRequest.Builder().addTestDevice(TEST_DEVICE_ID).build());

    }

    public void showNativeAd(TemplateView templateView){
        // With no ad loaded yet, the TemplateView keeps its current visibility.
        if(nativeAd != null && DeviceUtils.showAds) {
            templateView.setNativeAd(nativeAd);
            templateView.setVisibility(View.VISIBLE);
        }
    }
}
