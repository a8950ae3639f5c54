package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the store's billing library (not served): receives the products a query found.
 */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
