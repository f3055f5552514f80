/*
 * Singleton that picks a payment component by payType, GBPay for PAY_TYPE_GOOGLE or MyCardPay for
 * PAY_TYPE_MyCard, creates a server order through OrderApi, then hands the order with its result
 * to that component on the UI thread. init must run before pay, getDetailCurrencyCode or the
 * lifecycle forwards, since they all use currPayComponent. orderCreating and the component's
 * isPaying flag make pay reject a new payment while one is in progress. payReady, set by
 * onEnterGame or setReady, gates checkFailedOrders. onPaySuccess, onPayFailed and
 * onDetailCurrentyCode forward results to SDKManager.
 */
package com.ug.sdk.service.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.OrderApi;
import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.DeviceUtils;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGOrderResult;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.pay.google.GBPay;
import com.ug.sdk.service.pay.myCard.MyCardPay;

public class UGPayManager {
    public static final int PAY_TYPE_GOOGLE = 1;
    public static final int PAY_TYPE_MyCard = 3;

    /**
     * Built by init; most methods below call it directly, so they rely on init having run first.
     */
    private IPayComponent currPayComponent;
    /**
     * False until onEnterGame or setReady(true); onDestroy clears it again.
     */
    private volatile boolean payReady;
    /**
     * True from the start of an order request until the component has been handed the order or the
     * request fails.
     */
    private volatile boolean orderCreating;
    private static UGPayManager instance;
    /**
     * Starts as PAY_TYPE_GOOGLE and nothing in this class changes it, so init builds GBPay and pay
     * takes the createOrder path.
     */
    private int payType = PAY_TYPE_GOOGLE;

    private UGPayManager(){
    }

    /**
     * Creates the single instance on the first call and returns the same one afterwards.
     */
    public static UGPayManager getInstance(){
        if(instance == null){
            instance = new UGPayManager();
        }
        return instance;
    }

    //支付初始化
    public void init(Context context) {
        try{
            // Re-running init destroys the previous component before a new one is built.
            if(currPayComponent != null){
                currPayComponent.destroy(context);
                currPayComponent = null;
            }

            // The two checks are independent, so at most one component is assigned; exceptions
            // from building or initializing it are only printed.
            if (payType == PAY_TYPE_MyCard){
                currPayComponent = new MyCardPay();
            }
            if(payType == PAY_TYPE_GOOGLE){
                currPayComponent = new GBPay();
            }
            currPayComponent.init(context);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public void getDetailCurrencyCode(String code){
        if(currPayComponent == null){
            Log.e("UGSDK", "currPayComponent is null. do you call the init method ? ");
            return;
        }
        currPayComponent.getDetailCurrencyCode(code);
    }

    public void pay(Activity activity, UGOrder order, UGUser user) {
        // Stamped before the try so the routing check below reads the manager's current pay type.
        order.setPayType(payType);
        try{
            if(currPayComponent == null){
                Log.e("UGSDK", "currPayComponent is null. do you call the init method ? ");
                return;
            }

            // While the component is paying or an order request is outstanding, for example after
            // a second tap during createOrder, a tip is shown and this request is dropped.
            if(currPayComponent.isPaying() || orderCreating){
                Log.w("UGSDK", "curr is paying or creating order, just ignore this payment for productID:"+order.getProductID()+"currPayComponent.isPaying():"+currPayComponent.isPaying()+"orderCreating:"+orderCreating);
                ResourceUtils.showTip(activity, "R.string.ug_10501");
                return;
            }

            if(order.getPayType() == PAY_TYPE_MyCard){
                myCardCreateOrder(activity, order,user);
            }else {
                createOrder(activity, order,user);
            }
        }
        catch (Exception e){
            // Cleared here in case the exception came after createOrder or myCardCreateOrder had
            // already set the flag.
            orderCreating = false;
            Log.e("UGSDK", "pay failed. createOrder failed with exception. msg:"+e.getMessage());
            e.printStackTrace();
        }
    }

    private void createOrder(final Activity activity, final UGOrder order, UGUser user) {
        // Set before the asynchronous request and cleared in both callbacks.
        orderCreating = true;
        OrderApi.createOrder(1, activity, order, user.getUid(), DeviceUtils.getDeviceID(activity),
                GlobalConfig.getInstance().getLocalConfig("ug.sdk.channel.ID"), new IApiListener<UGOrderResult>() {
                    @Override
                    public void onSuccess(final UGOrderResult orderResult) {
                        //从子线程回到主线程
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If no component exists when the order returns, the payment is
                                // reported as failed instead of handed over.
                                if(currPayComponent == null){
                                    Log.e("UGSDK", "curr pay component is null. internal error.");
                                    orderCreating = false;
                                    SDKManager.getInstance().onPayFailed(UGPayManager.PAY_TYPE_GOOGLE, "curr pay component is null. internal error.");
                                    return;
                                }
                                // The server's order result is attached before handoff, and the
                                // flag is cleared only after the component's pay returns, so pay
                                // keeps rejecting requests until then.
                                order.setOrderResult(orderResult);
                                currPayComponent.pay(activity, order);
                                orderCreating = false;
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, final String msg) {
                        Log.e("UGSDK", "pay failed. createOrder failed. code:"+code+";msg:"+msg);
                        // Cleared on the callback's own thread before posting, while the MyCard
                        // path clears it inside the posted runnable.
                        orderCreating = false;

                        //从子线程回到主线程
                        activity.runOnUiThread(new Runnable() {
                            // Code 1 shows the server's message as the tip, codes 850, 851 and 852
                            // share one resource string, and any other code shows another; the
                            // failure then goes to SDKManager.
                            @Override
                            public void run() {
                                //显示出来提示信息
                                if(code == 1){
                                    ResourceUtils.showTip(activity, msg);
                                }
                                else if (code == 850 ||
                                        code == 851 ||
                                        code == 852){
                                    ResourceUtils.showTip(activity, "R.string.ug_10502");
                                }
                                else {
                                    ResourceUtils.showTip(activity, "R.string.ug_20002");
                                }

                                //支付失败的回调
                                SDKManager.getInstance().onPayFailed(UGPayManager.PAY_TYPE_GOOGLE, msg);
                            }
                        });
                    }
                });
    }


    /**
     * MyCard 支付
     * */
    private void myCardCreateOrder(final Activity activity, final UGOrder order, final UGUser user){
        // Follows the same steps as createOrder but calls createMyCardOrder and reports failures
        // through this class's onPayFailed.
        orderCreating = true;
        OrderApi.createMyCardOrder(1, activity, order, user.getUid(), DeviceUtils.getDeviceID(activity),
                GlobalConfig.getInstance().getLocalConfig("ug.sdk.channel.ID"), new IApiListener<UGOrderResult>() {
                    @Override
                    public void onSuccess(final UGOrderResult orderResult) {
                        //从子线程回到主线程
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(currPayComponent == null){
                                    Log.e("UGSDK", "curr pay component is null. internal error.");
                                    orderCreating = false;
                                    onPayFailed(UGPayManager.PAY_TYPE_GOOGLE, "curr pay component is null. internal error.");
                                    return;
                                }

                                order.setOrderResult(orderResult);
                                currPayComponent.pay(activity, order);
                                orderCreating = false;
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, final String msg) {
                        Log.e("UGSDK", "pay failed. createOrder failed. code:"+code+";msg:"+msg);

                        //从子线程回到主线程
                        activity.runOnUiThread(new Runnable() {
                            // Code 1 shows the server's message and any other code one resource
                            // string; the flag is cleared only after the failure has been
                            // reported.
                            @Override
                            public void run() {
                                //显示出来提示信息
                                if(code == 1){
                                    ResourceUtils.showTip(activity, msg);
                                }
                                else {
                                    ResourceUtils.showTip(activity, "R.string.ug_10502");
                                }
                                //支付失败的回调
                                onPayFailed(UGPayManager.PAY_TYPE_GOOGLE, msg);
                                orderCreating = false;
                            }
                        });
                    }
                });
    }

    //Game对外调用
    //进入游戏后查询未完成的交易
    public void onEnterGame(Activity activity){
        // Marks the manager ready first, so the check that follows and later onResume calls run
        // against the component.
        Log.d("UGSDK", "begin to query purchases on enter game");
        try{
            payReady = true;
            checkFailedOrders(activity);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public void onResume(Activity activity){
        try{
            // An exception from the component, including when init has not built one, is printed
            // and the order check below still runs.
            currPayComponent.onResume(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        checkFailedOrders(activity);
    }

    //校验未完成的订单
    public void checkFailedOrders(Activity activity) {
        // Before onEnterGame or setReady(true), and after onDestroy, order checks are skipped.
        if(!payReady) {
            Log.d("UGSDK", "pay component now not ready. just ignore check in onResume");
            return;
        }
        try{
            currPayComponent.checkOrders(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDestroy(Context context) {
        // Cleared before destroying the component so later onResume calls skip the order check.
        payReady = false;
        try{
            currPayComponent.destroy(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPaySuccess(UGOrder order) {
        // The order must already carry its order result, since its order id is read for the log.
        Log.d("UGSDK", "UGPayManager:sdk pay success.orderID:"+order.getOrderResult().getOrderID());
        SDKManager.getInstance().onPaySuccess(order);
    }
    /**
     * Forwards the channel and message unchanged to SDKManager.
     */
    public void onPayFailed(int channel, String errorInfo) {
        Log.e("UGSDK", "UGPayManager:sdk pay failed. code:"+channel+"; msg:"+errorInfo);
        SDKManager.getInstance().onPayFailed(channel, errorInfo);
    }
    public void onDetailCurrentyCode(int code, String currency){
        SDKManager.getInstance().onDetailCurrentyCode(code,currency);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){

        // Forwards each result with no request-code check at this level.
        currPayComponent.onActivityResult(requestCode,resultCode,data);

    }

    /**
     * Sets the flag directly, without the immediate order check that onEnterGame runs.
     */
    public void setReady(boolean rd){
        payReady = rd;
    }
    public boolean isReady(){
        return payReady;
    }
}
