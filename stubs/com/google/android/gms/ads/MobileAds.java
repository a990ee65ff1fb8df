package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the mobile ads SDK class of the same name, which is not served here; no ad ever loads. */
public class MobileAds {
    private MobileAds() {
    }

    /**
     * Does nothing, unlike the SDK's start-up.
     */
    public static void initialize(Context context) {
    }
}
