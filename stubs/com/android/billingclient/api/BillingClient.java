package com.android.billingclient.api;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Play Billing client, which is not served here. No purchase flow is shown and
 * every product answers "not purchased", except those a test marked bought with
 * {@link #markPurchasedForTest(String)}.
 */
public class BillingClient {
    private static final Set<String> purchasedForTest = new HashSet<>();

    public interface PurchaseListener {
        void onPurchaseResult(String productId, boolean purchased);
    }

    public BillingClient(Activity activity) {
    }

    /** Answers at once through the listener. */
    public void launchPurchase(String productId, PurchaseListener listener) {
        // Answers synchronously from the test set, where Play Billing reports purchases
        // asynchronously through a PurchasesUpdatedListener.
        listener.onPurchaseResult(productId, purchasedForTest.contains(productId));
    }

    /** Test hook only: main code never calls it. */
    public static void markPurchasedForTest(String productId) {
        purchasedForTest.add(productId);
    }

    /** Test hook only: forgets every product marked bought. */
    public static void clearPurchasesForTest() {
        purchasedForTest.clear();
    }
}
