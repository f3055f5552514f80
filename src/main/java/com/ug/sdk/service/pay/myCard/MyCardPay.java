/*
 * Implements the pay component contract for payType 3 with no payment behind it. Every method logs
 * the same not-available text, isPaying reports false, and pay ends the order at once by reporting
 * a failure to UGPayManager.
 */
package com.ug.sdk.service.pay.myCard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ug.sdk.common.log.Log;
import com.ug.sdk.data.UGOrder;
import com.ug.sdk.service.pay.IPayComponent;
import com.ug.sdk.service.pay.UGPayManager;

/**
 * MyCard pay channel (payType 3). This build has no MyCard payment, and nothing selects this
 * channel since payType has no setter: each call logs that, and pay reports a failure.
 */
public class MyCardPay implements IPayComponent {

    private static final String NOT_AVAILABLE = "MyCard payment is not available in this build.";

    @Override
    public void init(Context context) {
        Log.w("UGSDK", "MyCardPay init: " + NOT_AVAILABLE);
    }

    @Override
    public void pay(Activity activity, UGOrder order) {
        // order must be non-null, since its product id is read for the log.
        Log.e("UGSDK", "MyCardPay pay productID:" + order.getProductID() + ": " + NOT_AVAILABLE);
        // Reported before pay returns, so the caller's flow finishes without any UI or network
        // step.
        UGPayManager.getInstance().onPayFailed(UGPayManager.PAY_TYPE_MyCard, NOT_AVAILABLE);
    }

    @Override
    public void getDetailCurrencyCode(String productID) {
        Log.w("UGSDK", "MyCardPay getDetailCurrencyCode: " + NOT_AVAILABLE);
    }

    @Override
    public boolean isPaying() {
        // No payment can be in progress on this channel.
        return false;
    }

    @Override
    public void checkOrders(Activity activity) {
        Log.w("UGSDK", "MyCardPay checkOrders: " + NOT_AVAILABLE);
    }

    @Override
    public void onResume(Activity activity) {
        Log.w("UGSDK", "MyCardPay onResume: " + NOT_AVAILABLE);
    }

    @Override
    public void destroy(Context context) {
        Log.w("UGSDK", "MyCardPay destroy: " + NOT_AVAILABLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.w("UGSDK", "MyCardPay onActivityResult: " + NOT_AVAILABLE);
    }
}
