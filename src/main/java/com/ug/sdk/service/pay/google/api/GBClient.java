/*
 * Owns one lazily built Google Play BillingClient for GBPay and synchronizes every access to it.
 * Connecting reuses the existing client or builds one, then reports the setup result to a per-call
 * listener. Disconnecting ends and drops the client, so the next connect starts fresh. The two
 * query methods read the current client, which is null before the first connect or after a
 * disconnect.
 */
package com.ug.sdk.service.pay.google.api;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.ug.sdk.common.log.Log;

/**
 * Holds GBPay's connection to Google Play billing.
 */
public class GBClient {

    /**
     * Null until connectBillingClient runs and again after disconnectBillingClient; guarded by
     * this object's lock.
     */
    private BillingClient billingClient;

    public interface GBClientListener {
        void onConnectSuccess(BillingClient billingClient);

        void onConnectFailed();
    }

    /**
     * Builds the client on first use (purchase results go to purchasesListener) and starts its
     * connection; listener hears how the connection ended.
     */
    public synchronized void connectBillingClient(Context context, PurchasesUpdatedListener purchasesListener, final GBClientListener listener) {
        // purchasesListener only takes effect when the client is built; later calls keep the first
        // one.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context)
                    .setListener(purchasesListener)
                    .enablePendingPurchases()
                    .build();
        }
        // The callback reports this local reference, so a listener still receives the client it
        // connected even if disconnect has cleared the field in the meantime.
        final BillingClient client = billingClient;
        Log.d("UGSDK", "GBClient: start connection to google billing");
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d("UGSDK", "GBClient: billing client connected");
                    listener.onConnectSuccess(client);
                } else {
                    Log.e("UGSDK", "GBClient: billing client connect failed. code:" + billingResult.getResponseCode() + "; msg:" + billingResult.getDebugMessage());
                    listener.onConnectFailed();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged: no listener is told, and isClientConnected reports false until a
                // later connect succeeds.
                Log.w("UGSDK", "GBClient: billing service disconnected");
            }
        });
    }

    /**
     * Ends the connection. A closed client cannot be reused, so the next connect builds a new one.
     */
    public synchronized void disconnectBillingClient(Context context) {
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
            Log.d("UGSDK", "GBClient: billing client disconnected");
        }
    }

    public synchronized boolean isClientConnected() {
        return billingClient != null && billingClient.isReady();
    }

    public synchronized BillingClient getBillingClient() {
        return billingClient;
    }
}
