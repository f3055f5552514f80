package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The tests' hand on the billing stand-in: the only place that switches it to paid.
 */
public final class BillingTestSupport {

    public static void reset() {
        BillingService.reset();
    }

    public static void setPaid(boolean paid) {
        BillingService.paid = paid;
    }

    public static void leavePurchase(String productId, int purchaseState, String obfuscatedAccountId) {
        BillingService.leavePurchase(productId, purchaseState, obfuscatedAccountId);
    }

    /** What the user owns now: purchases not consumed. */
    public static List<Purchase> owned() {
        synchronized (BillingService.class) {
            return new ArrayList<>(BillingService.owned);
        }
    }
}
