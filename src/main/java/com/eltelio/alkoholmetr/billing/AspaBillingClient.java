/*
 * Wraps the Play Billing client in one shared instance that connects, queries in-app products and
 * purchases, launches purchases and acknowledges them. initialize builds the client and starts the
 * connection; its outcome sets isConnected, which the query methods and getSkuState check before
 * calling the client. Purchase updates enter through onPurchasesUpdated, which marks the app paid
 * for the remove-ads product id and then forwards the update to the registered
 * PurchaseUpdateListener. billingClient is only created in initialize, so launchBilling and
 * acknowledgePurchase need initialize to have run first, and setRemoveAdsSkuId must come before
 * any purchase update that should set the paid flag.
 */
package com.eltelio.alkoholmetr.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.eltelio.alkoholmetr.App;
import com.eltelio.alkoholmetr.R;
import com.eltelio.alkoholmetr.activity.BaseActivity;
import com.eltelio.alkoholmetr.utils.PreferenceTool;

import java.util.List;

public class AspaBillingClient implements PurchasesUpdatedListener {

    /**
     * Results reported by getSkuState: Avaliable when no owned purchase matches the id, and
     * Unknown for a failed query or a purchase state other than purchased or pending.
     */
    public enum SkuState {
        Avaliable,
        PurchasePending,
        Purchased,
        Unknown
    }

    /**
     * Receives the outcome of initialize: connectedOk on success or when already connected,
     * connectionError with the response code and localized text on a failed setup; a later
     * disconnect calls neither.
     */
    public interface BillingConnectionListener {
        void connectedOk();

        void connectionError(int erroCode, String errorMessage);
    }

    /**
     * listener which is called when purchases are updated
     */
    public interface PurchaseUpdateListener {
        void purchaseUpdated(BillingResult billingResult, List<Purchase> purchaseList);
    }
    /**
     * Called once, asynchronously, for each getSkuState call that returned true.
     */
    public interface SkuStateListener {
        void skuStateResult(SkuState skuState);
    }


    /**
     * Set true only when setup returns OK and cleared on a failed setup or a disconnect;
     * initialize skips reconnecting while it is true.
     */
    private boolean isConnected = false;
    private PurchaseUpdateListener _purchaseListener;
    private BillingClient billingClient;
    /**
     * Lock shared by setPurchaseListener and onPurchasesUpdated, so a listener swap and a delivery
     * do not interleave.
     */
    private Object _purchaseListenerSync = new Object();
    private static AspaBillingClient sInstance;
    /**
     * While null, onPurchasesUpdated never sets the paid flag.
     */
    private String _removeAdsSkuId = null;

    public boolean isBillingConnected() {
        return isConnected;
    }

    private AspaBillingClient() {

    }

    /**
     * get instance of singleton
     */
    public static AspaBillingClient getInstance() {
        // Created on the first call and then reused, so every caller shares the same client and
        // connection flag.
        if (sInstance == null) {
            sInstance = new AspaBillingClient();
        }
        return sInstance;
    }

    public void setRemoveAdsSkuId(String skuId) {
        _removeAdsSkuId = skuId;
    }

    /**
     * connects the billing client to Google Play
     */
    public void initialize(BaseActivity activity, final BillingConnectionListener listener) {
        // An existing connection is reused and success is reported at once, without building a new
        // client.
        if (isConnected) {
            listener.connectedOk();
        } else {
            // Setting a listener that will be notified of any billing state changes
            // due to situations such as a user revoking a purchased or
            // any pending purchases made by the user outside of this app
            billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
            // The result comes back asynchronously, so listener is called later, not before
            // initialize returns.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        isConnected = true;
                        listener.connectedOk();

                    } else {
                        isConnected = false;
                        // getResultTextInfo gives a string resource id, which is turned into
                        // localized text for the listener.
                        listener.connectionError(billingResult.getResponseCode(), App.getLocalizedString(getResultTextInfo(billingResult)));
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Only the flag is cleared; nothing reconnects here, so the query methods
                    // return false until initialize runs again.
                    isConnected = false;

                }
            });
        }
    }

    public void setPurchaseListener(PurchaseUpdateListener listener) {
        synchronized (_purchaseListenerSync) {
            _purchaseListener = listener;
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // The purchase is stored before the listener hears of it, so the listener sees it paid.
        String removeAds = _removeAdsSkuId;
        // purchases can be null, for example on a failed or cancelled flow; then only the listener
        // is told.
        if (removeAds != null && purchases != null) {
            Purchase purchase = findPurchaseFor(purchases, removeAds);
            if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // The paid flag is set before acknowledging because acknowledgement is
                // asynchronous and its result is not checked.
                PreferenceTool.getInstance().setPaid(true);
                acknowledgePurchase(purchase);
            }
        }
        // The listener hears every update, including failures and purchases of other products.
        synchronized (_purchaseListenerSync) {
            if (_purchaseListener != null) {
                _purchaseListener.purchaseUpdated(billingResult, purchases);
            }
        }
    }

    public void acknowledgePurchase(Purchase purchase) {
        // Pending purchases are not acknowledged here; they are handled once getSkuState or a
        // later update reports them as purchased.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            Log.d("Now", "Should be acknowledge");
            // Already acknowledged purchases are skipped, so the repeated calls from getSkuState
            // send nothing again.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        billingResult.getResponseCode();
                    }
                });
            }
        }
    }

    /**
     * @return billing response code
     */
    public int launchBilling(Activity activity, SkuDetails skuDetail) {
        // skuDetail comes from queryInAppInventory; only the launch response code is returned
        // here, and the purchase itself arrives later through onPurchasesUpdated.
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetail).build();
        return billingClient.launchBillingFlow(activity, flowParams).getResponseCode();
    }

    /**
     * @param productIdsList
     * @param skuDetailsResponseListener - listener which is called when SKUDetails will be returned
     * @return false when billing is not connected
     */
    public boolean queryInAppInventory(List<String> productIdsList, SkuDetailsResponseListener skuDetailsResponseListener) {
        if (isConnected) {

            SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder();
            paramsBuilder.setSkusList(productIdsList).setType(BillingClient.SkuType.INAPP);
            // Returns at once; the details reach skuDetailsResponseListener later.
            billingClient.querySkuDetailsAsync(paramsBuilder.build(), skuDetailsResponseListener);
        } else {

            return false;
        }

        return true;
    }

    /**
     * query for in app  purchases
     */
    public boolean queryInAppPurchases(PurchasesResponseListener purchasesResponseListener) {
        if (isConnected) {
            // Only in-app products are queried.
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, purchasesResponseListener);
            return true;
        } else {
            return false;
        }

    }

    /**
     * Returns false without calling listener when not connected; otherwise the state is delivered
     * asynchronously.
     */
    public boolean getSkuState(final String skuId, final SkuStateListener listener) {
        if (isConnected) {
            queryInAppPurchases(new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Purchase p = findPurchaseFor(list, skuId);
                        if (p != null) {
                            if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                listener.skuStateResult(SkuState.Purchased);
                                // The listener gets Purchased before the acknowledgement is sent.
                                acknowledgePurchase(p);
                            } else if (p.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                listener.skuStateResult(SkuState.PurchasePending);
                            } else {
                                listener.skuStateResult(SkuState.Unknown);
                            }
                        } else {
                            listener.skuStateResult(SkuState.Avaliable);
                        }
                    } else {
                        listener.skuStateResult(SkuState.Unknown);
                    }

                }
            });
            return true;
        }
        return false;
    }

    /**
     * Returns the first purchase whose product ids contain skuId, or null when none does;
     * purchases must not be null, and a null skuId never matches.
     */
    public static Purchase findPurchaseFor(List<Purchase> purchases, String skuId) {
        for (Purchase p : purchases) {
            for (String sku : p.getSkus()) {
                if (sku != null && sku.equals(skuId)) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * Maps a billing response code to a string resource id, for example USER_CANCELED to
     * user_canceled; any code not listed gives unknown_error.
     */
    public static int getResultTextInfo(BillingResult result) {
        switch (result.getResponseCode()) {
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return R.string.billing_unavaliable;

            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return R.string.developer_error;

            case BillingClient.BillingResponseCode.ERROR:
                return R.string.decline_error;

            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return R.string.feature_not_supported;

            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return R.string.item_already_owned;

            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return R.string.item_not_owned;

            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return R.string.item_unavailable;

            case BillingClient.BillingResponseCode.OK:
                return R.string.dialog_OK;

            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return R.string.service_disconnected;

            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                return R.string.service_timeout;

            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return R.string.service_unavailable;

            case BillingClient.BillingResponseCode.USER_CANCELED:
                return R.string.user_canceled;

        }
        return R.string.unknown_error;
    }
}
