/*
 * Part of the stand-in for Google Play Billing 4.x (com.android.billingclient.api): see
 * BillingClient.
 */
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return sku;
    }

    public String getPrice() {
        return "";
    }
}
