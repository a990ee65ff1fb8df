package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the mobile ads SDK class of the same name, which is not served here; no ad ever loads. */
public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    /** Stores nothing and calls no listener. */
    public void loadAd(AdRequest request) {
    }

    /**
     * Always false, where the SDK's turns true once an ad loads.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
