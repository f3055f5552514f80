package com.ug.sdk.service.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ug.sdk.data.UGOrder;

/**
 * A pay channel driven by UGPayManager (GBPay for Google Play, MyCardPay for MyCard).
 */
public interface IPayComponent {

    void init(Context context);

    void pay(Activity activity, UGOrder order);

    void getDetailCurrencyCode(String productID);

    boolean isPaying();

    void checkOrders(Activity activity);

    void onResume(Activity activity);

    void destroy(Context context);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
