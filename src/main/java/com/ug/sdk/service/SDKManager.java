/*
 * Sits between the game and the SDK's managers. init brings every manager up in a fixed order.
 * Login results and the account centre's bind and change results keep UserStore's current user up
 * to date, while pay and currency results pass to the game's ISDKListener. Activity results and
 * lifecycle calls from the host Activity fan out to the managers, and the binding flag decides
 * whether login or binding sees activity results.
 */
package com.ug.sdk.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.attribution.adjust.AdjustSDK;
import com.ug.sdk.service.binding.UGBindingManager;
import com.ug.sdk.service.login.ILoginResultListener;
import com.ug.sdk.service.login.UGLoginManager;
import com.ug.sdk.service.pay.UGPayManager;
import com.ug.sdk.service.share.UGShareManager;
import com.ug.sdk.store.UserStore;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The SDK's entry point for the game. init starts every service; login, the account centre and
 * pay report through here; the game hears what reaches it no other way through its listener.
 */
public class SDKManager {

    /**
     * What reaches the game outside a call's own listener.
     */
    public interface ISDKListener {
        void onPaySuccess(UGOrder order);

        void onPayFailed(int code, String msg);

        void onCurrencyCode(int code, String currency);

        void onAccountChanged(UGUser user);
    }

    /**
     * Shared by the Facebook binding, whose results come back through onActivityResult.
     */
    public static CallbackManager callbackManager = CallbackManager.Factory.create();

    private static SDKManager instance;

    /**
     * Null until setListener is called; every forward checks it, so events before then are dropped
     * rather than queued.
     */
    private ISDKListener listener;
    /**
     * True while the account centre binds: activity results then go to the binding components.
     */
    private volatile boolean binding;

    public static SDKManager getInstance() {
        if (instance == null) {
            instance = new SDKManager();
        }
        return instance;
    }

    /**
     * GlobalConfig loads first, so the settings, including the server URL that UserApi reads,
     * exist before any manager starts.
     */
    public void init(Activity activity) {
        GlobalConfig.getInstance().init(activity);
        UserStore.getInstance().init(activity);
        UGLoginManager.getInstance().init(activity);
        UGBindingManager.getInstance().init(activity);
        UGPayManager.getInstance().init(activity);
        AdjustSDK.getInstance().onCreate(activity);
        AdjustSDK.getInstance().getEventList(1, activity);
    }

    public void setListener(ISDKListener listener) {
        this.listener = listener;
    }

    public void login(Activity activity, int loginType, final ILoginResultListener loginListener) {
        // The wrapper stores the user in UserStore before the game's listener runs, so
        // getLoginedUser already returns it inside onLoginSuccess; a null loginListener still gets
        // the user saved.
        UGLoginManager.getInstance().login(activity, loginType, new ILoginResultListener() {
            @Override
            public void onLoginSuccess(UGUser user) {
                UserStore.getInstance().saveLoginedUser(user);
                if (loginListener != null) {
                    loginListener.onLoginSuccess(user);
                }
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                // A failed login leaves the stored user as it was.
                if (loginListener != null) {
                    loginListener.onLoginFailed(code, msg);
                }
            }
        });
    }

    public UGUser getLoginedUser() {
        return UserStore.getInstance().getLoginedUser();
    }

    /**
     * The account centre must set this to true before a bind starts and back to false afterwards,
     * or bind results go to the login manager instead.
     */
    public void SetBinding(boolean binding) {
        this.binding = binding;
    }

    /**
     * Exactly one of binding and login gets each result, while share and pay see every result,
     * whatever its request code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (binding) {
            UGBindingManager.getInstance().onActivityResult(requestCode, resultCode, data);
        } else {
            UGLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        UGShareManager.getInstance().onActivityResultForShare(requestCode, resultCode, data);
        UGPayManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Forwards the host Activity's resume to Adjust and to the pay manager; onPause only tells
     * Adjust.
     */
    public void onResume(Activity activity) {
        AdjustSDK.getInstance().adjustActivityLifeCycleCallbackOnResumed();
        UGPayManager.getInstance().onResume(activity);
    }

    public void onPause(Activity activity) {
        AdjustSDK.getInstance().adjustActivityLifeCycleCallbackOnPaused();
    }

    /**
     * The bound account's new state replaces the stored user; a failed bind is only logged, and
     * the game is not told.
     */
    public void onBindSuccess(int bindType, UGUser user) {
        Log.d("UGSDK", "bind success. type:" + bindType);
        UserStore.getInstance().saveLoginedUser(user);
    }

    public void onBindFailed(int bindType, int code, String msg) {
        Log.e("UGSDK", "bind failed. type:" + bindType + "; code:" + code + "; msg:" + msg);
    }

    public void onUnBindSuccess(int bindType, UGUser user) {
        Log.d("UGSDK", "unbind success. type:" + bindType);
        UserStore.getInstance().saveLoginedUser(user);
    }

    /**
     * Unlike a bind, an account change also reaches the game, after the new user is stored.
     */
    public void onChangeLoginSuccess(int loginType, UGUser user, Activity activity) {
        Log.d("UGSDK", "account changed. type:" + loginType + "; uid:" + user.getUid());
        UserStore.getInstance().saveLoginedUser(user);
        if (listener != null) {
            listener.onAccountChanged(user);
        }
    }

    public void onPaySuccess(UGOrder order) {
        if (listener != null) {
            listener.onPaySuccess(order);
        }
    }

    public void onPayFailed(int code, String msg) {
        if (listener != null) {
            listener.onPayFailed(code, msg);
        }
    }

    public void onDetailCurrentyCode(int code, String currency) {
        if (listener != null) {
            listener.onCurrencyCode(code, currency);
        }
    }

    /**
     * params is "" or a JSON object: its values go to Adjust as callback parameters, and its
     * income/transactionID as revenue and order id.
     */
    public void onEvent(String eventName, String params) {
        // Every JSON value becomes a String in the bundle, numbers included; for example,
        // {"income":9.99} gives income "9.99".
        Bundle bundle = new Bundle();
        try {
            if (params != null && !params.isEmpty()) {
                JSONObject json = new JSONObject(params);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    bundle.putString(key, json.getString(key));
                }
            }
        } catch (Exception e) {
            // Bad JSON is only logged: the bundle keeps any keys read before the failure, and the
            // event is still tracked.
            Log.e("UGSDK", "bad event params:" + params);
        }
        // The raw text goes along too, as "" or null when no params were given.
        AdjustSDK.getInstance().trackEvent(eventName, bundle, params);
    }
}
