package com.ug.sdk.service.pay.google.api;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.data.UGOrder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Google Play billing calls GBPay makes. The obfuscated account id of a purchase carries the
 * SDK order id and the product type as "orderID|productType", read back by
 * getObfuscatedAccountIdList.
 */
public class GBApi {

    /**
     * Splitting uses lastIndexOf, so an order id that itself contains this character still
     * round-trips; the product type ("inapp" or "subs") never contains it.
     */
    private static final String SEPARATOR = "|";

    public interface GBQuerySkuDetailListener {
        void onSuccess(List<ProductDetails> skuDetailsList);

        void onFailed();
    }

    /**
     * Delivers purchases, not product details; shared by both purchase queries.
     */
    public interface GBProductDetailsQueryListener {
        void onSuccess(List<Purchase> purchases);

        void onFailed();
    }

    /**
     * Shared by consume and acknowledge; onSuccess gets the purchase token of the finished
     * purchase.
     */
    public interface GBConsumeListener {
        void onSuccess(String token);

        void onFailed();
    }

    /**
     * Keys are store product ids. An order of productType 1 is queried as a subscription; any
     * other order, or none, as an inapp product. An empty result is a failure.
     */
    public static void querySkuDetails(BillingClient billingClient, HashMap<String, UGOrder> orders, final GBQuerySkuDetailListener listener) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (Map.Entry<String, UGOrder> entry : orders.entrySet()) {
            UGOrder order = entry.getValue();
            // getProductType is checked for null before the comparison so a null Integer is never
            // unboxed; a null order or type falls back to INAPP.
            String productType = order != null && order.getProductType() != null && order.getProductType() == 1
                    ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
            // Each map key becomes one product, so a product id appears at most once in the query.
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(entry.getKey())
                    .setProductType(productType)
                    .build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            // An empty list counts as failure, so onSuccess always gets at least one
            // ProductDetails.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && productDetailsList != null && productDetailsList.size() > 0) {
                listener.onSuccess(productDetailsList);
            } else {
                Log.e("UGSDK", "querySkuDetails failed. products:" + orders.keySet() + "; code:" + billingResult.getResponseCode() + "; msg:" + billingResult.getDebugMessage());
                listener.onFailed();
            }
        });
    }

    /**
     * Owned purchases of the type that are not finished yet: acknowledged ones were already
     * completed with the server.
     */
    public static void queryPurchases(BillingClient billingClient, String productType, final GBProductDetailsQueryListener listener) {
        // A null productId keeps purchases of every product.
        queryUnfinished(billingClient, null, productType, listener);
    }

    /**
     * Unfinished purchases of one product (empty when there is none).
     */
    public static void queryUnConsumedPurchase(BillingClient billingClient, String productId, String productType, final GBProductDetailsQueryListener listener) {
        queryUnfinished(billingClient, productId, productType, listener);
    }

    private static void queryUnfinished(BillingClient billingClient, final String productId, final String productType, final GBProductDetailsQueryListener listener) {
        // The query covers only one type, so inapp and subs purchases need separate calls.
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(productType).build();
        billingClient.queryPurchasesAsync(params, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Log.e("UGSDK", "queryPurchases failed. type:" + productType + "; code:" + billingResult.getResponseCode() + "; msg:" + billingResult.getDebugMessage());
                listener.onFailed();
                return;
            }
            List<Purchase> unfinished = new ArrayList<>();
            for (Purchase purchase : purchases) {
                // Acknowledged purchases are skipped, and a product filter keeps only purchases
                // whose product list contains that id; e.g. productId "gem_100" keeps a purchase
                // of [gem_100] but drops one of [gem_500].
                if (!purchase.isAcknowledged() && (productId == null || purchase.getProducts().contains(productId))) {
                    unfinished.add(purchase);
                }
            }
            Log.d("UGSDK", "queryPurchases type:" + productType + "; product:" + productId + "; unfinished:" + unfinished.size());
            // Success may carry an empty list when nothing is unfinished.
            listener.onSuccess(unfinished);
        });
    }

    /**
     * Shows Google Play's purchase flow for the product; the result reaches the client's
     * PurchasesUpdatedListener. Returns whether the flow was shown.
     */
    public static boolean launchBillingFlow(BillingClient billingClient, Activity activity, String orderID, ProductDetails productDetails) {
        BillingFlowParams.ProductDetailsParams.Builder productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails);
        // A subscription needs an offer token; the first offer of the product is used.
        if (BillingClient.ProductType.SUBS.equals(productDetails.getProductType())) {
            productParams.setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken());
        }
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productParams.build()))
                .setObfuscatedAccountId(orderID + SEPARATOR + productDetails.getProductType())
                .build();
        BillingResult result = billingClient.launchBillingFlow(activity, params);
        Log.d("UGSDK", "launchBillingFlow orderID:" + orderID + "; product:" + productDetails.getProductId() + "; code:" + result.getResponseCode() + "; msg:" + result.getDebugMessage());
        return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    public static void consumePurchase(BillingClient billingClient, String token, final GBConsumeListener listener) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(token).build();
        billingClient.consumeAsync(params, (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Reports the token the billing library returns for the consumed purchase.
                listener.onSuccess(purchaseToken);
            } else {
                Log.e("UGSDK", "consumePurchase failed. code:" + billingResult.getResponseCode() + "; msg:" + billingResult.getDebugMessage());
                listener.onFailed();
            }
        });
    }

    public static void acknowledgePurchase(BillingClient billingClient, final Purchase purchase, final GBConsumeListener listener) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.acknowledgePurchase(params, billingResult -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // The acknowledge callback carries no token, so the purchase's own token is
                // reported, matching what consumePurchase passes on.
                listener.onSuccess(purchase.getPurchaseToken());
            } else {
                Log.e("UGSDK", "acknowledgePurchase failed. code:" + billingResult.getResponseCode() + "; msg:" + billingResult.getDebugMessage());
                listener.onFailed();
            }
        });
    }

    /**
     * Reads back what launchBillingFlow put in the obfuscated account id: "orderID" and
     * "productType" ("inapp" or "subs").
     */
    public static HashMap<String, String> getObfuscatedAccountIdList(String obfuscatedAccountId) {
        HashMap<String, String> result = new HashMap<>();
        // Null yields an empty map, so callers must handle a missing orderID key.
        if (obfuscatedAccountId == null) {
            return result;
        }
        int index = obfuscatedAccountId.lastIndexOf(SEPARATOR);
        // Without a separator the whole string is the order id and no productType key is set.
        if (index < 0) {
            result.put("orderID", obfuscatedAccountId);
            return result;
        }
        // E.g. "A|17|subs" splits at the last separator into orderID "A|17" and productType
        // "subs".
        result.put("orderID", obfuscatedAccountId.substring(0, index));
        result.put("productType", obfuscatedAccountId.substring(index + 1));
        return result;
    }
}
