/*
 * Starts a store purchase for one product id and forwards only a successful outcome: a purchase
 * that fails or is cancelled calls nothing, so the caller learns of it only through silence.
 */
package com.zendevel.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;

/**
 * Asks the store for a product; only a completed purchase reaches the callback.
 */
public class BillingHelper {
    private final BillingClient billingClient;

    public interface PurchaseCallback {
        void onPurchased();
    }

    public BillingHelper(Activity activity) {
        billingClient = new BillingClient(activity);
    }

    public void purchase(String productId, PurchaseCallback callback) {
        billingClient.launchPurchase(productId, (id, purchased) -> {
            if (purchased) {
                callback.onPurchased();
            }
        });
    }
}
