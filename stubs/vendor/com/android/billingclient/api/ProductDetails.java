package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Play Billing's ProductDetails, made by BillingService from its catalogue. An inapp
 * product has one-time offer details; a subscription has one offer with an offer token.
 */
public final class ProductDetails {

    private final String productId;
    private final String productType;
    private final String currencyCode;

    ProductDetails(String productId, String productType, String currencyCode) {
        this.productId = productId;
        this.productType = productType;
        this.currencyCode = currencyCode;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    /** null for a subscription. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.ProductType.INAPP.equals(productType) ? new OneTimePurchaseOfferDetails(currencyCode) : null;
    }

    /** null for an inapp product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return BillingClient.ProductType.SUBS.equals(productType)
                ? Collections.singletonList(new SubscriptionOfferDetails(productId + ":base")) : null;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String priceCurrencyCode;

        OneTimePurchaseOfferDetails(String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;

        SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }
}
