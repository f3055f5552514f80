/*
 * Runs game payments through Google Play Billing. The flow is pay, then a product detail query,
 * then checkBeforePay, which looks for an unconsumed purchase, then launchBillingFlow, then
 * onPurchasesUpdated and processPurchases, then completeOrder. completeOrder reports the purchase
 * to the server through OrderApi and afterwards consumes or acknowledges it with Google.
 * processingOrder marks a pay in progress, orderChecking marks a recovery pass started by
 * checkOrders, and payAfterInit holds a pay until the billing connection comes up. Every outcome
 * ends in onPaySuccess or onPayFailed, which clear processingOrder. They report to UGPayManager
 * only when isNormalPay sees a live pay activity and order; otherwise they just log.
 */
package com.ug.sdk.service.pay.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.OrderApi;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGOrderCompleteResult;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.plugin.analytics.UGAnalytics;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.pay.IPayComponent;
import com.ug.sdk.service.pay.UGPayManager;
import com.ug.sdk.service.pay.google.api.GBApi;
import com.ug.sdk.service.pay.google.api.GBClient;
import com.ug.sdk.store.UserStore;
import com.ug.sdk.ui.dialog.Common.CommonTipsDialog;
import com.ug.sdk.ui.widgets.ConfirmDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class GBPay implements IPayComponent, PurchasesUpdatedListener, GBClient.GBClientListener {

    /**
     * Wraps the BillingClient and its connection state; if creating it throws in the constructor,
     * the error is only logged.
     */
    private GBClient client;

    /**
     * Non-null from the moment pay accepts an order until onPaySuccess or onPayFailed clears it;
     * pay, checkOrders and isPaying all read it as the "payment in progress" flag.
     */
    private UGOrder processingOrder;

    /**
     * Static, so it is shared by every instance; it stops a second confirm tap from starting
     * another completeOrder while one is still running.
     */
    public static boolean isCompleting = false;

    /**
     * Held weakly so the activity can still be collected; a cleared reference makes isNormalPay
     * return false.
     */
    private WeakReference<Activity> payActivity;

    /**
     * Set when pay had to start a connection first; onConnectSuccess replays the pay and
     * onConnectFailed fails it. Volatile so the value written in pay is visible to the connection
     * callbacks.
     */
    private volatile boolean payAfterInit;

    /**
     * True while checkOrders is recovering old purchases; pay refuses to start while it is set.
     */
    private volatile boolean orderChecking;

    /**
     * Last activity passed to pay; onPurchasesUpdated has no activity of its own and hands this
     * one to processPurchases.
     */
    public Activity context;

    public GBPay() {
        try {
            // Any exception is caught and logged so constructing the component never throws.
            client = new GBClient();
        } catch (Exception e) {
            Log.e("UGSDK", "init GBPay failed with exception:" + e.getMessage(), e);
        }
    }

    @Override
    public synchronized void init(Context context) {
        // Registers this object as both the purchase listener and the connection listener, so
        // purchase results arrive in onPurchasesUpdated and connection results in onConnectSuccess
        // or onConnectFailed.
        client.connectBillingClient(context, this, this);
    }

    @Override
    public void onResume(Activity activity) {
        Log.d("UGSDK", "onResume called in GBPay");
    }

    @Override
    public synchronized void destroy(Context context) {
        client.disconnectBillingClient(context);
    }

    @Override
    public boolean isPaying() {
        // Any non-null processingOrder counts as paying, including a pay still waiting for the
        // connection.
        return processingOrder != null;
    }

    @Override
    public synchronized void checkOrders(Activity activity) {
        // Recovery is skipped during a pay so its purchase is not completed twice.
        if (processingOrder != null) {
            Log.w("UGSDK", "checkOrders ignored. now is paying.");
            return;
        }

        if (orderChecking) {
            Log.w("UGSDK", "checkOrders ignored. now is checking");
            return;
        }

        // Without a connection this only starts connecting and returns; onConnectSuccess replays
        // pay, not this check, so the check runs again only when checkOrders is called again.
        if (!client.isClientConnected()) {
            Log.d("UGSDK", "billingClient not ready. connect first. ignore this checking.");
            client.connectBillingClient(activity, this, this);
            return;
        }

        orderChecking = true;

        // The in-app and subscription queries run independently, and each listener clears
        // orderChecking when it finds nothing or fails.
        GBApi.queryPurchases(client.getBillingClient(), BillingClient.ProductType.INAPP, new GBApi.GBProductDetailsQueryListener() {
            @Override
            public void onSuccess(List<Purchase> purchases) {
                if (purchases == null || purchases.size() <= 0) {
                    //没有需要进行复苏的订单
                    orderChecking = false;
                    Log.d("UGSDK", "checkOrders: no purchases need recover.");
                    return;
                }

                // processingOrder was null when the check began, so the success and failure
                // handlers normally take the non-normal-pay branch: they clear state and log
                // instead of calling back the game.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processPurchases(1, activity, purchases);
                    }
                });
            }

            @Override
            public void onFailed() {
                orderChecking = false;
                Log.d("UGSDK", "checkOrders: no purchases need recover.");
            }
        });

        GBApi.queryPurchases(client.getBillingClient(), BillingClient.ProductType.SUBS, new GBApi.GBProductDetailsQueryListener() {
            @Override
            public void onSuccess(List<Purchase> purchases) {
                if (purchases == null || purchases.size() <= 0) {
                    //没有需要进行复苏的订单
                    orderChecking = false;
                    Log.d("UGSDK", "checkOrders: no purchases need recover.");
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processPurchases(1, activity, purchases);
                    }
                });
            }

            @Override
            public void onFailed() {
                orderChecking = false;
                Log.d("UGSDK", "checkOrders: no purchases need recover.");
            }
        });
    }

    @Override
    public synchronized void pay(Activity activity, UGOrder order) {
        // 订阅商品需要先确认当前google版本支持订阅
        if(order.getProductType() == 1){
            BillingResult result = client.getBillingClient().isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
            if(result.getResponseCode() !=BillingClient.BillingResponseCode.OK ){
                ResourceUtils.showTip(activity,"当前Google版本不支持 订阅购买，请检查Google版本");
                return;
            }else{
                Log.d("GBPay pay","当前google pay 支持订阅"+result.getResponseCode());
            }
        }
        // 订阅功能结束

        context = activity;
        Log.d("UGSDK", "GooglePay pay start...");

        // A second pay while one is in progress is dropped with only a log, and the game gets no
        // callback for it.
        if (processingOrder != null) {
            Log.w("UGSDK", "pay canceled. 一个支付任务已经在进行中" + order.getProductID());
            return;
        }

        if (orderChecking) {
            Log.w("UGSDK", "谷歌付款正在核对订单，请稍后重试");
            Toast.makeText(activity, ResourceUtils.getString(activity, "R.string.ug_10503"),Toast.LENGTH_LONG).show();
            return;
        }

        // Fires before the connection check, so a deferred pay that is replayed from
        // onConnectSuccess fires it again.
        UGAnalytics.getInstance().onPurchaseBegin(order);

        // Both are stored before connecting so onConnectSuccess can replay the pay with the same
        // activity and order.
        payActivity = new WeakReference<>(activity);
        processingOrder = order;

        if (!client.isClientConnected()) {
            Log.d("UGSDK", "billingClient not ready. connect first, and pay will be called after connected");
            payAfterInit = true;
            client.connectBillingClient(activity, this, this);
            return;
        }

        // Cleared once connected, so a later connection callback does not replay this pay.
        payAfterInit = false;

        Log.d("UGSDK", "google pay begin. productID:" + order.getOrderResult().getRealProductID());

        //查询数据
        HashMap<String, UGOrder> orders = new HashMap<>();
        // The query map is keyed by the real product ID; the success handler then uses only the
        // first returned detail.
        orders.put(order.getOrderResult().getRealProductID(), order);
        GBApi.querySkuDetails(client.getBillingClient(), orders, new GBApi.GBQuerySkuDetailListener() {
            @Override
            public void onSuccess(List<ProductDetails> skuDetailsList) {
                checkBeforePay(activity, skuDetailsList.get(0));
            }

            @Override
            public void onFailed() {
                // Fails the pay first, then shows the error tip on the UI thread.
                onPayFailed();
                ResourceUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        ResourceUtils.showTip(activity, "R.string.ug_10506");
                    }
                });
            }
        });
    }

    @Override
    public synchronized void getDetailCurrencyCode(String ProductID) {
        // An empty ID returns at once, so UGPayManager gets no currency callback for it.
        if(ProductID.isEmpty()){
            return;
        }
        //查询数据
        HashMap<String, UGOrder> orders = new HashMap<>();

            // The order value is null because only the product details are needed here.
            orders.put(ProductID, null);

        GBApi.querySkuDetails(client.getBillingClient(), orders, new GBApi.GBQuerySkuDetailListener() {
            @Override
            public void onSuccess(List<ProductDetails> skuDetailsList) {
                // Reads the currency from the one-time purchase offer. If the product has no such
                // offer, requireNonNull throws a NullPointerException inside this callback.
                String priceCurrencyCode = Objects.requireNonNull(skuDetailsList.get(0).getOneTimePurchaseOfferDetails()).getPriceCurrencyCode();
                UGPayManager.getInstance().onDetailCurrentyCode(0,priceCurrencyCode);
            }

            @Override
            public void onFailed() {
                Log.e("sdk","code:");
                // Code 0 with a currency code means success; code -1 with an empty string means
                // failure.
                UGPayManager.getInstance().onDetailCurrentyCode(-1,"");
            }
        });
    }

    /**
     * Called from the async detail query, so the connection is checked again before any further
     * billing call.
     */
    private void checkBeforePay(final Activity activity, final ProductDetails skuDetail) {
        if (!client.isClientConnected()) {
            Log.e("UGSDK", "checkBeforePay failed: BillingClient is not ready.");
            onPayFailed();
            return;
        }

        Log.d("UGSDK", "checkBeforePay: begin");

        // Looks for an earlier purchase of the same product and type that was never consumed. With
        // none it launches the billing flow; with some it handles only the first.
        GBApi.queryUnConsumedPurchase(client.getBillingClient(), skuDetail.getProductId(), skuDetail.getProductType(), new GBApi.GBProductDetailsQueryListener() {
            @Override
            public void onSuccess(List<Purchase> purchases) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (purchases == null || purchases.size() == 0) {
                            //没有未消耗的商品
                            Log.d("UGSDK", "checkBeforePay: no history unconsumed purchase order");
                            launchBillingFlow(activity, skuDetail);
                        } else {
                            //有未消耗的商品
                            handleUnConsumedPurchase(activity, purchases.get(0));
                        }
                    }
                });
            }

            @Override
            public void onFailed() {
                // A failed lookup does not block the purchase; the flow launches anyway.
                Log.w("UGSDK", "checkBeforePay failed. direct to call launchBillingFlow");
                launchBillingFlow(activity, skuDetail);
            }
        });
    }

    /**
     * Reads processingOrder on the UI thread when the runnable runs, so the order must still be
     * set at that point. A false return fails the pay, and a true return logs the Pay_Popup event.
     */
    private void launchBillingFlow(final Activity activity, final ProductDetails skuDetails) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!GBApi.launchBillingFlow(client.getBillingClient(), activity, processingOrder.getOrderResult().getOrderID(), skuDetails)) {
                    Log.e("UGSDK", "google pay launchBillingFlow failed.");
                    onPayFailed();
                }else {
                    // google pay popup launched successfully
                    SDKManager.getInstance().onEvent("Pay_Popup","");
                }
            }
        });
    }

    private void handleUnConsumedPurchase(final Activity activity, final Purchase purchase) {
        // A pending earlier purchase fails this pay with state 2 and shows a dialog that cannot be
        // cancelled. The earlier purchase is left for Google to settle.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Log.w("UGSDK", "the last paying order state is pending. sku:" +
                    (purchase.getProducts() == null || purchase.getProducts().size() == 0 ? "null" : purchase.getProducts().get(0)) +
                    ";state:" + purchase.getPurchaseState() + ";orderID:" + purchase.getOrderId() + ";local OrderID:" + purchase.getAccountIdentifiers().getObfuscatedAccountId());
            onPayFailed(2);
            new ConfirmDialog(activity, ResourceUtils.getString(activity, "R.string.ug_10504")).show(false, true);
            return;
        }
        Log.d("查询到该道具在google的购买状态存在其他状态：",purchase.getPurchaseState()+"");
        // For any other state the current pay is failed first. processingOrder is therefore null
        // while the old purchase completes, and the listener below only shows tips instead of
        // reporting success.
        Log.d("UGSDK", "check a last paying order. just call back to game pay failed. and to check last paying order.");
        //支付失败
        onPayFailed();

        //回调一个订单
        final ConfirmDialog cf = new ConfirmDialog(activity, ResourceUtils.getString(activity, "R.string.ug_11019"));
        cf.setListener(new ConfirmDialog.IConfirmListener() {
            @Override
            public void onConfirm() {
                // Both completion callbacks reset the flag, so a later tap can retry after a
                // failure.
                if (!isCompleting) {
                    isCompleting = true;
                } else {
                    return;
                }

                String localOriginOrderID = purchase.getAccountIdentifiers().getObfuscatedAccountId();
                final HashMap<String, String> orderIDMap = GBApi.getObfuscatedAccountIdList(localOriginOrderID);

                completeOrder(1, activity,orderIDMap.get("orderID"), purchase, new GBApi.GBConsumeListener() {
                    @Override
                    public void onSuccess(String token) {
                        isCompleting = false;
                        cf.dismiss();
                        Log.d("UGSDK", "checkBeforePay success. last payment complete. orderID:" + purchase.getAccountIdentifiers().getObfuscatedAccountId());
                        ResourceUtils.showTip(activity, "R.string.ug_11025");
                    }

                    @Override
                    public void onFailed() {
                        isCompleting = false;
                        Log.d("UGSDK", "checkBeforePay failed. last payment complete failed. orderID:" + purchase.getAccountIdentifiers().getObfuscatedAccountId());
                        ResourceUtils.showTip(activity, "R.string.ug_10505");
                    }
                });
            }

            @Override
            public void onCancel() {
                Log.w("UGSDK", "checkBeforePay canceled");
            }
        });
        cf.show();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        // A null result fails the pay before the Pay_Postback event, so that event counts only
        // real results.
        if (billingResult == null) {
            Log.e("UGSDK", "onPurchasesUpdated: null BillingResult");
            onPayFailed();
            return;
        }
        // google pay result received
        SDKManager.getInstance().onEvent("Pay_Postback","");
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d("UGSDK", "onPurchasesUpdated: responseCode:" + responseCode + "; msg:" + debugMessage);

        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                // An OK result with no purchase list still fails the pay.
                if (purchases == null) {
                    Log.d("UGSDK", "onPurchasesUpdated: null purchase list");
                    onPayFailed();
                    return;
                }

                //完成订单
                processPurchases(1, context, purchases);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i("UGSDK", "onPurchasesUpdated: User canceled the purchase");
                // A cancel calls the two-argument overload directly. It skips the isNormalPay
                // check and orderChecking reset, and always reports state 1 to UGPayManager.
                onPayFailed(1, "sdk pay canceled");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.w("UGSDK", "onPurchasesUpdated: The user already owns this item");
                onPayFailed();
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                onPayFailed();
                Log.e("UGSDK", "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
            default:
                Log.e("UGSDK", "onPurchasesUpdated unknown type error.");
                onPayFailed();
                break;
        }
    }

    /**
     * Each PURCHASED entry is completed, and each success calls onPaySuccess. With two purchases,
     * the first success reports the order and clears processingOrder, so the second only logs.
     * States other than PURCHASED and PENDING are skipped.
     */
    private void processPurchases(int type ,final Activity activity, List<Purchase> purchases) {
        Log.d("UGSDK", "processPurchases: " + purchases.size() + " purchase(s)");
        try {
            for (final Purchase purchase : purchases) {
                Log.d("UGSDK", "begin to process purchase:" +
                        (purchase.getProducts() == null || purchase.getProducts().size() == 0 ? "null" : purchase.getProducts().get(0)) +
                        ";state:" + purchase.getPurchaseState() + ";orderID:" + purchase.getOrderId() + ";local OrderID:" + purchase.getAccountIdentifiers().getObfuscatedAccountId());

                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    //调用完成接口
                    completeOrder(type, activity, GBApi.getObfuscatedAccountIdList(purchase.getAccountIdentifiers().getObfuscatedAccountId()).get("orderID"), purchase, new GBApi.GBConsumeListener() {
                        @Override
                        public void onSuccess(String token) {
                            Log.d("UGSDK", "processPurchases completeOrder success. last payment complete. orderID:" + purchase.getAccountIdentifiers().getObfuscatedAccountId());
                            onPaySuccess();
                        }

                        @Override
                        public void onFailed() {
                            Log.d("UGSDK", "processPurchases completeOrder failed. last payment complete. orderID:" + purchase.getAccountIdentifiers().getObfuscatedAccountId());
                            onPayFailed();
                        }
                    });
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    // A pending purchase during a real pay reports state 2 and shows the dialog;
                    // during recovery it is only logged and cleared with state -1.
                    if (isNormalPay()) {
                        onPayFailed(2);
                        new ConfirmDialog(payActivity.get(), ResourceUtils.getString(payActivity.get(), "R.string.ug_10504")).show(false, true);
                    } else {
                        Log.d("UGSDK", "you have a pending order. google order id:" + purchase.getOrderId());
                        onPayFailed();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            onPayFailed();
        }
    }

    private void completeOrder(final int type, final Activity context, String orderID, final Purchase purchase,final GBApi.GBConsumeListener listener) {
        //完成当前订单
        String sku = purchase.getProducts() == null || purchase.getProducts().size() == 0 ? "0" : purchase.getProducts().get(0);
        Log.d("UGSDK", "begin to complete order for purchase:" + sku +
                ";state:" + purchase.getPurchaseState() + ";orderID:" + purchase.getOrderId() + ";local OrderID:" + purchase.getAccountIdentifiers().getObfuscatedAccountId() + ";token:" + purchase.getPurchaseToken());
        // The server is given the user's uid, the local order ID, the SKU, Google's order ID and
        // the purchase token. Type 1 is passed by every caller in this class.
        OrderApi.completeOrder(type,context, SDKManager.getInstance().getLoginedUser().getUid(), orderID, sku, purchase.getOrderId(), purchase.getPurchaseToken(), new IApiListener<UGOrderCompleteResult>() {
            @Override
            public void onSuccess(final UGOrderCompleteResult data) {
                ResourceUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("UGSDK", "completeOrder success. checkState:" + data.getCheckState());
                        UGUser user = UserStore.getInstance().getLoginedUser();
                        // The bind prompt is shown after each successful server completion while
                        // the user has neither kind of binding.
                        if(!user.isBind() &&!user.isLmdBind()){
                            bindTip(context);
                        }
                        // check state 3 means unknown
                        if (data.getCheckState() != 3) {
                            // The "productType" entry decoded from the account ID picks the call:
                            // "inapp" is consumed so it can be bought again, and anything else is
                            // acknowledged.
                            if (GBApi.getObfuscatedAccountIdList(purchase.getAccountIdentifiers().getObfuscatedAccountId()).get("productType").equals("inapp")) {
                                GBApi.consumePurchase(client.getBillingClient(), purchase.getPurchaseToken(), listener);
                            } else {
                                GBApi.acknowledgePurchase(client.getBillingClient(), purchase, listener);
                            }
                        } else {
                            Log.e("UGSDK", "completeOrder success. but check state is unknown, wait for next check");
                            if (listener != null) {
                                listener.onFailed();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String msg) {
                Log.e("UGSDK", "completeOrder failed . code:" + code + "; msg:" + msg);
                // Failure is reported on the UI thread, matching the success path, so listeners
                // always run there.
                ResourceUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFailed();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onConnectSuccess(BillingClient billingClient) {
        // Both are cleared before calling pay, so this replay cannot trigger another one and pay
        // does not take its own order for one already in progress.
        if (payAfterInit) {
            payAfterInit = false;
            UGOrder order = processingOrder;
            processingOrder = null;
            // Re-enters pay from the top, so the subscription check and onPurchaseBegin run again
            // for the same order.
            pay(payActivity.get(), order);
        }
    }

    @Override
    public void onConnectFailed() {
        // Only a waiting pay is failed; a failed connection started by init or checkOrders is
        // ignored.
        if (payAfterInit) {
            payAfterInit = false;
            onPayFailed();
        }
    }

    //判断当前是否在进行支付流程
    private boolean isNormalPay() {
        if (payActivity == null || payActivity.get() == null) {
            Log.d("UGSDK", "the pay activity is null. check in isNormalPay");
        }

        if (processingOrder == null) {
            Log.d("UGSDK", "the processingOrder is null. check in isNormalPay");
        }

        if (payActivity == null || payActivity.get() == null || processingOrder == null) {
            return false;
        }

        return true;
    }

    /**
     * Builds a tips dialog from three string resources; its click callback does nothing.
     */
    private void bindTip( Activity context){
        String title = ResourceUtils.getString(context, "R.string.ug_10304");
        String message = ResourceUtils.getString(context, "R.string.ug_10090");
        String cancel = ResourceUtils.getString(context, "R.string.ug_10013");
        CommonTipsDialog.showDialog(context, title, message, new CommonTipsDialog.ResultCallBack() {
            @Override
            public void clickcallback() {
            }
        }, cancel);
    }

    private void onPayFailed(int state, String msg) {
        // Cleared before the callback so the game can start a new pay from inside onPayFailed.
        processingOrder =  null;
        UGPayManager.getInstance().onPayFailed( state, msg);

        // The Pay_Complete event carries {"pay":"Fail"}; a JSON error is only logged and does not
        // affect the failure callback.
        try {
            JSONObject object = new JSONObject();
            object.put("pay","Fail");
            String params = object.toString();
            SDKManager.getInstance().onEvent("Pay_Complete",params);
        }catch (Exception e){
            Log.d("event",e.toString());
        }

    }

    private void onPayFailed() {
        // Defaults to state -1, the generic failure code used across this class.
        onPayFailed(-1);
    }

    private void onPayFailed(int state) {
        // Any failure also ends a recovery pass, so a later pay is no longer blocked.
        if (orderChecking) {
            orderChecking = false;
        }

        if (isNormalPay()) {
            onPayFailed(state, "sdk pay failed.");
        } else {
            // In recovery or after the activity is gone, the state is only cleared and logged,
            // with no callback to the game.
            processingOrder = null;
            Log.e("UGSDK", "sdk check failed order. pay failed. ");
        }
    }

    //支付成功
    private void onPaySuccess() {
        // A success likewise ends a recovery pass.
        if (orderChecking) {
            orderChecking = false;
        }

        if (isNormalPay()) {
            // The order is copied before the field is cleared so UGPayManager still receives it.
            UGOrder targetOrder = processingOrder;
            processingOrder = null;
            UGPayManager.getInstance().onPaySuccess(targetOrder);
            try {
                JSONObject object = new JSONObject();
                object.put("pay","Success");
                String params = object.toString();
                SDKManager.getInstance().onEvent("Pay_Complete",params);
            }catch (Exception e){
                Log.d("event",e.toString());
            }

        }else {
            processingOrder = null;
            Log.d("UGSDK", "sdk check failed order. pay success. ");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
