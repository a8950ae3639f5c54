package com.android.billingclient.api;

/**
 * Stand-in for the store's billing library (not served): the product a purchase flow is for.
 */
public class BillingFlowParams {

    /** The product; every flow on the stand-in's store ends unpaid, whatever it is for. */
    private String sku;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        /** The product type; the stand-in's store sells one type only. */
        public Builder setType(String type) {
            // Dropped here; the Play Billing Library keeps the type in the params.
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
