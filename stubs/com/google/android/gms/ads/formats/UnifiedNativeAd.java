/*
 * Lacks the SDK's ad content getters.
 */
package com.google.android.gms.ads.formats;

/** Stand-in for the mobile ads SDK class of the same name, which is not served here; no ad ever loads. */
public abstract class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
