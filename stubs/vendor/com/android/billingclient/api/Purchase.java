package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Play Billing's Purchase: one product the user bought (or is paying for, PENDING),
 * kept by BillingService until it is consumed.
 */
public final class Purchase {

    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    final String productId;
    final String productType;
    int purchaseState;
    final String orderId;
    final String purchaseToken;
    final String obfuscatedAccountId;
    boolean acknowledged;

    Purchase(String productId, String productType, int purchaseState, String orderId, String purchaseToken,
             String obfuscatedAccountId) {
        this.productId = productId;
        this.productType = productType;
        this.purchaseState = purchaseState;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /** null when the purchase flow set no account id. */
    public AccountIdentifiers getAccountIdentifiers() {
        return obfuscatedAccountId == null ? null : new AccountIdentifiers(obfuscatedAccountId);
    }
}
