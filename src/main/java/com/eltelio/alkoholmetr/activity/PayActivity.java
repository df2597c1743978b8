/*
 * Lets the user buy the remove-ads product and keeps the screen in line with the paid flag.
 * onCreate wires the buy button and a purchase listener. BillingActivity's onPostCreate then
 * connects billing, and on success onBillingSetupDone looks up the product, fills tvProduct and
 * enables the button. Purchase outcomes come back through the listener, which decides by reading
 * the paid flag from PreferenceTool, not by reading the result.
 */
package com.eltelio.alkoholmetr.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.eltelio.alkoholmetr.R;
import com.eltelio.alkoholmetr.billing.AspaBillingClient;
import com.eltelio.alkoholmetr.utils.PreferenceTool;

import java.util.Collections;
import java.util.List;

/**
 * Shows the remove-ads product and buys it.
 */
public class PayActivity extends BillingActivity {

    TextView tvProduct;
    TextView tvPayState;
    Button btBuy;
    /**
     * Set only by a successful product lookup in onBillingSetupDone.
     */
    SkuDetails _removeAdsSku;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        showBackOnActionBar();

        tvProduct = findViewById(R.id.tvProduct);
        tvPayState = findViewById(R.id.tvPayState);
        btBuy = findViewById(R.id.btBuy);
        btBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-OK launch code is shown here; after an OK launch the outcome comes
                // through the purchase listener. Wrapping the bare code in a BillingResult lets
                // showResult reuse getResultTextInfo.
                int responseCode = AspaBillingClient.getInstance().launchBilling(PayActivity.this, _removeAdsSku);
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    showResult(BillingResult.newBuilder().setResponseCode(responseCode).build());
                }
            }
        });

        AspaBillingClient.getInstance().setPurchaseListener(new AspaBillingClient.PurchaseUpdateListener() {
            @Override
            public void purchaseUpdated(BillingResult billingResult, List<Purchase> purchaseList) {
                // AspaBillingClient has already stored a finished purchase as paid.
                if (PreferenceTool.getInstance().isPaid()) {
                    showPaid();
                } else {
                    showResult(billingResult);
                }
            }
        });
        // A purchase stored earlier shows as paid at once, before billing connects.
        if (PreferenceTool.getInstance().isPaid()) {
            showPaid();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the listener set in onCreate, so later purchase updates do not reach this
        // destroyed screen.
        AspaBillingClient.getInstance().setPurchaseListener(null);
        super.onDestroy();
    }

    @Override
    protected void onBillingSetupDone(int responseCode, String billingResultDebugMessage) {
        super.onBillingSetupDone(responseCode, billingResultDebugMessage);
        // On a failed connection the debug message is shown and no product is looked up.
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            tvPayState.setText(billingResultDebugMessage);
            return;
        }
        AspaBillingClient.getInstance().queryInAppInventory(Collections.singletonList(REMOVE_ADS_SKU),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                            _removeAdsSku = skuDetailsList.get(0);
                            tvProduct.setText(_removeAdsSku.getTitle() + " " + _removeAdsSku.getPrice());
                            // Stays disabled when the paid flag is already set, as showPaid leaves
                            // it.
                            btBuy.setEnabled(!PreferenceTool.getInstance().isPaid());
                        } else {
                            showResult(billingResult);
                        }
                    }
                });
    }

    private void showResult(BillingResult billingResult) {
        tvPayState.setText(AspaBillingClient.getResultTextInfo(billingResult));
    }

    private void showPaid() {
        tvPayState.setText(R.string.ads_removed);
        btBuy.setEnabled(false);
        // Re-reads the paid flag, hiding the banner and refreshing the options menu.
        actualizeAds();
    }
}
