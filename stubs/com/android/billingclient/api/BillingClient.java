/*
 * Stand-in for Google Play Billing 4.x (com.android.billingclient.api): the Play Store's billing
 * service can't be had here. The stand-in's store (BillingStandIn) owns nothing, so it answers
 * unpaid, and a purchase flow answers that billing is unavailable. Only a test's own call to
 * BillingStandIn puts a purchase in, takes it back or lets the next purchase flow succeed.
 * Answers arrive on the main thread, as from the real client.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing, and build() runs without it; the library's build() throws unless this was
         * called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static final BillingResult OK_RESULT = BillingResult.newBuilder()
            .setResponseCode(BillingResponseCode.OK).build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Always answers OK and never calls onBillingServiceDisconnected; the library can report a
     * failed or lost connection.
     */
    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(OK_RESULT);
            }
        });
    }

    /**
     * The type is ignored and every owned purchase is listed, unlike the library, which lists only
     * those of the type asked.
     */
    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        final List<Purchase> owned = new ArrayList<>(BillingStandIn.purchases);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(OK_RESULT, owned);
            }
        });
    }

    /** Every product asked for exists, named by its id; the stand-in has no prices. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(OK_RESULT, details);
            }
        });
    }

    /**
     * The activity is ignored and no purchase screen appears: an approved flow buys at once, and
     * any other is refused.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!BillingStandIn.approveNextPurchase) {
            return BillingResult.newBuilder().setResponseCode(BillingResponseCode.BILLING_UNAVAILABLE)
                    .setDebugMessage("billing stand-in: nothing can be bought here").build();
        }
        BillingStandIn.approveNextPurchase = false;
        final Purchase purchase = BillingStandIn.putPurchase(params.getSkuDetails().getSku());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(OK_RESULT, Collections.singletonList(purchase));
            }
        });
        return OK_RESULT;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        for (Purchase purchase : BillingStandIn.purchases) {
            if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                purchase.acknowledged = true;
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(OK_RESULT);
            }
        });
    }
}
