/*
 * Order calls built on UserApi's post and params. The two create calls send the same body to
 * different paths and read the reply with ORDER. completeOrder reports a store purchase and reads
 * back its check state. Only the fields named in params reach the server.
 */
package com.ug.sdk.api.impl;

import android.app.Activity;

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGOrderCompleteResult;
import com.ug.sdk.data.UGOrderResult;

import org.json.JSONObject;

/**
 * The order server's calls, made as UserApi makes its calls.
 */
public class OrderApi {

    /**
     * Both fields are read with getString, so a reply missing either one becomes onFailed(-1, "bad
     * reply of ...") instead of an order with a null id.
     */
    private static final UserApi.Parser<UGOrderResult> ORDER = reply -> {
        JSONObject data = reply.getJSONObject("data");
        return new UGOrderResult(data.getString("orderID"), data.getString("realProductID"));
    };

    public static void createOrder(int version, Activity activity, UGOrder order, String uid, String deviceID, String channelID, IApiListener<UGOrderResult> listener) {
        UserApi.post("order/create", UserApi.params("uid", uid, "deviceID", deviceID, "channelID", channelID,
                "productID", order.getProductID(), "productType", order.getProductType()), ORDER, listener);
    }

    public static void createMyCardOrder(int version, Activity activity, UGOrder order, String uid, String deviceID, String channelID, IApiListener<UGOrderResult> listener) {
        UserApi.post("order/createMyCard", UserApi.params("uid", uid, "deviceID", deviceID, "channelID", channelID,
                "productID", order.getProductID(), "productType", order.getProductType()), ORDER, listener);
    }

    public static void completeOrder(int type, Activity activity, String uid, String orderID, String productID, String storeOrderID, String purchaseToken, IApiListener<UGOrderCompleteResult> listener) {
        // getInt also accepts a numeric string; a missing checkState fails the call the same way
        // ORDER does.
        UserApi.post("order/complete", UserApi.params("type", type, "uid", uid, "orderID", orderID, "productID", productID,
                "storeOrderID", storeOrderID, "purchaseToken", purchaseToken),
                reply -> new UGOrderCompleteResult(reply.getJSONObject("data").getInt("checkState")), listener);
    }
}
