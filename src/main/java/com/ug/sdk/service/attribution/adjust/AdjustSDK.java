/*
 * Wraps the Adjust attribution SDK as a lazily created singleton. onCreate must run first: it
 * gives the device a persisted random id, sends that id as a session callback parameter and starts
 * Adjust with the app token from local config. getEventList then fetches, asynchronously, the list
 * that maps event names to Adjust event tokens; until that succeeds, trackEvent drops every event.
 * Ad revenue and the activity pause and resume calls go straight to Adjust.
 */
package com.ug.sdk.service.attribution.adjust;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.StoreUtils;
import com.ug.sdk.data.UGAdjustEventData;

import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class AdjustSDK {
    private static AdjustSDK instance;

    private AdjustConfig adjustConfig;
    private ArrayList<UGAdjustEventData> eventArrayList;

    public static AdjustSDK getInstance(){
        if(instance == null){
           instance = new AdjustSDK();
        }
        return instance;
    }

    public void onCreate(Context context){
        String key = "ta_distinct_id";
        String ta_distinct_id = StoreUtils.getString(context, key);
        String uuid;

        // On first run, or after the store is cleared, a random UUID is created and persisted, so
        // each later launch reuses the same id instead of making a new one.
        if(ta_distinct_id == null || ta_distinct_id.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            StoreUtils.putString(context, key, uuid);
        } else {
            uuid = ta_distinct_id;
        }

        Log.d("UGSDK", "UUID.randomUUID(): " + uuid);
        addSessionCallbackParameters(key, uuid);

        String appToken = GlobalConfig.getInstance().getLocalConfig("ug.adjustSDK.appToken");
        adjustConfig = new AdjustConfig(context, appToken, "production");

        // This must come after the config is built, because setConfigLevel does nothing while
        // adjustConfig is null. It must also come before Adjust.onCreate, so the level is already
        // set on the config object passed in.
        this.setConfigLevel(LogLevel.ERROR);
        Adjust.onCreate(adjustConfig);
    }

    public void getEventList(int version, Activity topActivity){
        UserApi.GetAdjustEventList(version, topActivity, new IApiListener<ArrayList>() {
            @Override
            public void onSuccess(ArrayList arrayList) {
                // An empty reply leaves any earlier list in place, so eventArrayList is always
                // either null or non-empty.
                if(arrayList.size() > 0) {
                    eventArrayList = arrayList;
                } else {
                    Log.e("UGSDK", "Event array is empty.");
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.e("UGSDK", String.format("code : %s, msg : %s", code, msg));
            }
        });
    }

    public String getEventToken(String event){
        if(eventArrayList.size() <= 0){
            Log.e("UGSDK", "eventArrayList is empty.");
            return null;
        }
        String token = "";
        // The loop does not stop at a match, so if two entries share a name the later token wins.
        // When nothing matches, the empty string is logged and still returned.
        for(UGAdjustEventData d : eventArrayList){
            if(event.equals(d.getEventName())){
                token = d.getEventToken();
            }
        }
        if(token.equals("")){
            Log.e("UGSDK", "No matched token.");
        }
        Log.d("UGSDK", "matched token: " + token);
        return token;
    }

    public void setConfigLevel(LogLevel level){
        if(adjustConfig != null)
            adjustConfig.setLogLevel(level);
    }

    public void trackEvent(String eventName, Bundle bundle, String data){
        // Events tracked before getEventList succeeds are dropped here, not queued.
        if(eventArrayList == null){
            return;
        }
        Set<String> keys = bundle.keySet();
        AdjustEvent adjustEvent = new AdjustEvent(getEventToken(eventName));
        // Each bundle value is cast to String, so every value must be a String or the cast throws
        // before Adjust sees the event.
        for(String key : keys){
            Log.d("UGSDK", "key: " + key + " val : " + (String) bundle.get(key));
            adjustEvent.addCallbackParameter(key, (String) bundle.get(key));
        }

        // For example, {"income":{"revenue":4.99,"currency":"USD"},"transactionID":"T1"} sets
        // revenue 4.99 USD and order id T1. The income block is read first, so if it lacks
        // currency, the exception also skips the order id, and the event is still tracked without
        // either.
        if(data != null && !data.isEmpty()){
            try{
                JSONObject json = new JSONObject(data);
                if(json.has("income")) {
                    JSONObject jsonIncome = json.getJSONObject("income");
                    Double revenue = jsonIncome.getDouble("revenue");
                    String currency = jsonIncome.getString("currency");
                    Log.d("UGSDK", "revenue: " + revenue);
                    Log.d("UGSDK", "currency: " + currency);
                    adjustEvent.setRevenue(revenue, currency);
                }
                if(json.has("transactionID") && !json.getString("transactionID").isEmpty()){
                    adjustEvent.setOrderId(json.getString("transactionID"));
                }
            }
            catch (Exception e){
                Log.e("UGSDK", "adjust extra json exception.");
            }
        }

        Log.d("Adjust", "Adjust event name: " + eventName);
        Adjust.trackEvent(adjustEvent);
    }

    public void addAdRevenue(Double adRevenue, String currency, String adNetwork){

        Log.d("Adjust", String.format("AD Revenue:%.1f", adRevenue));
        AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("admob_sdk");
        // The incoming value is divided by one million before it reaches Adjust, so 2500000
        // becomes 2.5. The log line above prints the undivided figure.
        adjustAdRevenue.setRevenue(adRevenue / 1e6, currency);
        adjustAdRevenue.setAdRevenueNetwork(adNetwork);
        Adjust.trackAdRevenue(adjustAdRevenue);
    }

    public void addSessionCallbackParameters(String key, String value){
        Adjust.addSessionCallbackParameter(key, value);
    }

    public void adjustActivityLifeCycleCallbackOnPaused(){
        Adjust.onPause();
    }

    public void adjustActivityLifeCycleCallbackOnResumed(){
        Adjust.onResume();
    }
}
