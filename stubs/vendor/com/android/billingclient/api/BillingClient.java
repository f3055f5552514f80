/*
 * Answers billing calls from the in-memory BillingService and posts each listener callback to the
 * main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Play Billing's BillingClient (com.android.billingclient:billing). It connects at
 * once and asks BillingService (the stand-in store) for products and purchases. Listeners are
 * called on the main looper, as the real client does.
 */
public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    private static final int DISCONNECTED = 0;
    private static final int CONNECTED = 2;
    private static final int CLOSED = 3;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int state = DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored; this client never binds to the Play Store.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds with a null listener and without pending purchases enabled; Play Billing's build
         * throws in either case.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Connects at once and never calls onBillingServiceDisconnected afterwards, unlike the real
     * client, whose connection can drop.
     */
    public void startConnection(final BillingClientStateListener listener) {
        final BillingResult result;
        if (state == CLOSED) {
            result = new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "Client is already closed and cannot be reused.");
        } else {
            state = CONNECTED;
            result = new BillingResult(BillingResponseCode.OK, "");
        }
        mainHandler.post(() -> listener.onBillingSetupFinished(result));
    }

    public void endConnection() {
        state = CLOSED;
    }

    public boolean isReady() {
        return state == CONNECTED;
    }

    /**
     * Answers OK for any feature name once connected; Play Billing reports whether the device
     * supports that feature.
     */
    public BillingResult isFeatureSupported(String feature) {
        return isReady() ? new BillingResult(BillingResponseCode.OK, "") : disconnected();
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        if (!isReady()) {
            final BillingResult result = disconnected();
            mainHandler.post(() -> listener.onProductDetailsResponse(result, new ArrayList<>()));
            return;
        }
        final List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = BillingService.findProduct(product.productId, product.productType);
            if (details != null) {
                list.add(details);
            }
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), list));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        if (!isReady()) {
            final BillingResult result = disconnected();
            mainHandler.post(() -> listener.onQueryPurchasesResponse(result, new ArrayList<>()));
            return;
        }
        final List<Purchase> list = BillingService.ownedOf(params.productType);
        mainHandler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), list));
    }

    /**
     * Returns OK once the flow is shown; how it ends reaches the PurchasesUpdatedListener: the item
     * is already owned, the user does not pay (USER_CANCELED), or, when the store is switched to
     * paid, a PURCHASED purchase carrying the flow's obfuscated account id.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return disconnected();
        }
        // Reads only the first product params and ignores the activity; no purchase screen is
        // shown, as BillingService decides the outcome at once.
        BillingFlowParams.ProductDetailsParams productParams = params.productDetailsParamsList.get(0);
        ProductDetails details = productParams.productDetails;
        String productId = details.getProductId();
        String productType = details.getProductType();
        if (BillingService.findProduct(productId, productType) == null) {
            return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "Item is unavailable for purchase.");
        }
        if (ProductType.SUBS.equals(productType) && productParams.offerToken == null) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "offerToken is required for subscriptions.");
        }

        final BillingResult result;
        final List<Purchase> purchases;
        synchronized (BillingService.class) {
            if (BillingService.owns(productId)) {
                result = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
                purchases = null;
            } else if (!BillingService.paid) {
                result = new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled the purchase.");
                purchases = null;
            } else {
                result = new BillingResult(BillingResponseCode.OK, "");
                purchases = Collections.singletonList(
                        BillingService.leavePurchase(productId, Purchase.PurchaseState.PURCHASED, params.obfuscatedAccountId));
            }
        }
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, purchases));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final BillingResult result;
        if (!isReady()) {
            result = disconnected();
        } else {
            synchronized (BillingService.class) {
                Purchase purchase = BillingService.findByToken(params.purchaseToken);
                if (purchase == null) {
                    result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned.");
                } else {
                    BillingService.owned.remove(purchase);
                    result = new BillingResult(BillingResponseCode.OK, "");
                }
            }
        }
        mainHandler.post(() -> listener.onConsumeResponse(result, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final BillingResult result;
        if (!isReady()) {
            result = disconnected();
        } else {
            synchronized (BillingService.class) {
                Purchase purchase = BillingService.findByToken(params.purchaseToken);
                if (purchase == null) {
                    result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned.");
                } else {
                    purchase.acknowledged = true;
                    result = new BillingResult(BillingResponseCode.OK, "");
                }
            }
        }
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service is disconnected.");
    }
}
