package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Google Play billing service (the Play Store app) that BillingClient talks to.
 * It holds the store console's product catalogue and the user's owned purchases, in memory.
 * It answers unpaid: a purchase flow ends as a user who does not pay. Only tests, from this
 * package, can switch it to paid or leave a purchase behind.
 */
public final class BillingService {

    /** product id -> {product type, currency code} */
    private static final Map<String, String[]> catalogue = new HashMap<>();

    /** Purchases the user owns: not yet consumed (inapp) or still active (subs). */
    static final List<Purchase> owned = new ArrayList<>();

    /** When true, the purchase flow ends as a user who pays. */
    static boolean paid;

    private BillingService() {
    }

    /** The store console's data: a product the store sells. */
    public static synchronized void addProduct(String productId, String productType, String currencyCode) {
        catalogue.put(productId, new String[]{productType, currencyCode});
    }

    /** null when the store does not sell this product as this type. */
    static synchronized ProductDetails findProduct(String productId, String productType) {
        String[] entry = catalogue.get(productId);
        if (entry == null || !entry[0].equals(productType)) {
            return null;
        }
        return new ProductDetails(productId, entry[0], entry[1]);
    }

    static synchronized List<Purchase> ownedOf(String productType) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase p : owned) {
            if (p.productType.equals(productType)) {
                list.add(p);
            }
        }
        return list;
    }

    static synchronized boolean owns(String productId) {
        for (Purchase p : owned) {
            if (p.productId.equals(productId)) {
                return true;
            }
        }
        return false;
    }

    static synchronized Purchase findByToken(String purchaseToken) {
        for (Purchase p : owned) {
            if (p.purchaseToken.equals(purchaseToken)) {
                return p;
            }
        }
        return null;
    }

    /** Records a new purchase of a catalogue product as owned by the user. */
    static synchronized Purchase leavePurchase(String productId, int purchaseState, String obfuscatedAccountId) {
        String[] entry = catalogue.get(productId);
        if (entry == null) {
            throw new IllegalArgumentException("product not in the catalogue: " + productId);
        }
        Purchase purchase = new Purchase(productId, entry[0], purchaseState,
                "GPA." + UUID.randomUUID(), UUID.randomUUID().toString(), obfuscatedAccountId);
        owned.add(purchase);
        return purchase;
    }

    /** Back to the first state: unpaid, nothing owned, empty catalogue. */
    static synchronized void reset() {
        paid = false;
        owned.clear();
        catalogue.clear();
    }
}
