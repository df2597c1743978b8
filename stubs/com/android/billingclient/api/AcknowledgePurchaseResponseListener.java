/*
 * Part of the stand-in for Google Play Billing 4.x (com.android.billingclient.api): see
 * BillingClient.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
