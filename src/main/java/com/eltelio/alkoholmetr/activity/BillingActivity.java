package com.eltelio.alkoholmetr.activity;

import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.eltelio.alkoholmetr.billing.AspaBillingClient;

/**
 * Connects the billing client for the remove-ads product and reports the outcome to
 * onBillingSetupDone.
 */
public class BillingActivity extends AdMobActivity {

    public static final String REMOVE_ADS_SKU = "removeads";

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // After the screen's onCreate, so its views exist when the outcome arrives.
        super.onPostCreate(savedInstanceState);
        AspaBillingClient billingClient = AspaBillingClient.getInstance();
        billingClient.setRemoveAdsSkuId(REMOVE_ADS_SKU);
        billingClient.initialize(this, new AspaBillingClient.BillingConnectionListener() {
            @Override
            public void connectedOk() {
                onBillingSetupDone(BillingClient.BillingResponseCode.OK, "");
            }

            @Override
            public void connectionError(int erroCode, String errorMessage) {
                onBillingSetupDone(erroCode, errorMessage);
            }
        });
    }

    protected void onBillingSetupDone(int responseCode, String billingResultDebugMessage) {
    }
}
