/*
 * Part of the stand-in for Google Play Billing 4.x (com.android.billingclient.api): see
 * BillingClient.
 */
package com.android.billingclient.api;

public class BillingFlowParams {

    private SkuDetails skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        /**
         * No check here: the library throws when no SkuDetails were set.
         */
        public BillingFlowParams build() {
            return params;
        }
    }
}
