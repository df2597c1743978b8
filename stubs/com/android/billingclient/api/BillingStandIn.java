/*
 * Part of the stand-in for Google Play Billing 4.x (com.android.billingclient.api): see
 * BillingClient.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The stand-in's store account, for tests: it owns nothing until a test's own call puts a
 * purchase in.
 */
public final class BillingStandIn {

    static final List<Purchase> purchases = new ArrayList<>();
    static boolean approveNextPurchase = false;

    private BillingStandIn() {
    }

    /** The account owns the product, bought and paid. */
    public static Purchase putPurchase(String sku) {
        Purchase purchase = new Purchase(sku, "token-" + sku + "-" + (purchases.size() + 1));
        purchases.add(purchase);
        return purchase;
    }

    /** The product is refunded: the account no longer owns it. */
    public static void takeBackPurchase(String sku) {
        for (Iterator<Purchase> it = purchases.iterator(); it.hasNext(); ) {
            if (it.next().getSkus().contains(sku)) {
                it.remove();
            }
        }
    }

    /** The next purchase flow is paid for instead of refused. */
    public static void approveNextPurchase() {
        approveNextPurchase = true;
    }

    /** Forgets everything, as for a new account. */
    public static void reset() {
        purchases.clear();
        approveNextPurchase = false;
    }
}
