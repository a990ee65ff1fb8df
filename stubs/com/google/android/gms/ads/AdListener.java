/*
 * Has only two of the SDK's callbacks.
 */
package com.google.android.gms.ads;

/** Stand-in for the mobile ads SDK class of the same name, which is not served here; no ad ever loads. */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
