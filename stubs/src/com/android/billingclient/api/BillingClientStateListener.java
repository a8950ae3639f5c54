package com.android.billingclient.api;

/**
 * Stand-in for the store's billing library (not served): told how a connection attempt ended.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
