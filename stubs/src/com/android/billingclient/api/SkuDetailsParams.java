package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the store's billing library (not served): which products a query asks for.
 */
public class SkuDetailsParams {

    private List<String> skusList;

    public List<String> getSkusList() {
        return skusList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skusList) {
            params.skusList = skusList;
            return this;
        }

        /** The product type; the stand-in's store sells one type only. */
        public Builder setType(String type) {
            // Dropped here; the Play Billing Library keeps the type in the params.
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
