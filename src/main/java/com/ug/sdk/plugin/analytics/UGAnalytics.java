package com.ug.sdk.plugin.analytics;

import com.ug.sdk.common.log.Log;
import com.ug.sdk.data.UGOrder;

/**
 * Purchase analytics. Only the start of a Google Play purchase is reported, and it is logged.
 */
public class UGAnalytics {

    private static UGAnalytics instance;

    private UGAnalytics() {
    }

    public static UGAnalytics getInstance() {
        if (instance == null) {
            instance = new UGAnalytics();
        }
        return instance;
    }

    public void onPurchaseBegin(UGOrder order) {
        Log.d("UGSDK", "UGAnalytics onPurchaseBegin. productID:" + order.getProductID() + "; productType:" + order.getProductType()
                + "; orderID:" + order.getOrderResult().getOrderID());
    }
}
