package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the store's billing library (not served): told how a purchase flow ended.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
