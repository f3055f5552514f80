/*
 * Routes account binding and unbinding requests to per-platform components and passes their
 * results back to the caller and to SDKManager. init must run first: it registers the components
 * for types 3 and 4 and creates a separate LMD component that the type map does not hold. Each
 * request stores its listener in one shared field, one for binding and one for unbinding, sets
 * isBind and delegates. The on* callbacks clear isBind, report the result and drop the listener.
 * Because only one listener of each kind is held, a new request replaces the listener of one still
 * pending.
 */
package com.ug.sdk.service.binding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.binding.impl.FacebookBinding;
import com.ug.sdk.service.binding.impl.GoogleBinding;
import com.ug.sdk.service.binding.impl.LmdBinding;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UGBindingManager {

    /**
     * Keyed by binding type code; LMD binding has no entry here.
     */
    private Map<Integer, IBindingComponent> bindingComponents;
    private long lastTimeStamp = 0;

    private IBindingResultListener bindingResultListener;
    private IUnBindingResultListener unbindingResultListener;
    /**
     * True from the start of a bind or unbind request until one of the four result callbacks runs.
     */
    private volatile boolean isBind;

    private LmdBinding _lmdBinding;

    private static UGBindingManager instance;

    public static UGBindingManager getInstance(){
        if (instance == null){
            instance = new UGBindingManager();
        }
        return instance;
    }

    private UGBindingManager(){
        bindingComponents = new ConcurrentHashMap<>();
    }

    public void init(Context context){
        // 3: Google, 4: Facebook
        registerComponent(3, new GoogleBinding());
        registerComponent(4, new FacebookBinding());
        // Calling init again replaces all three components with fresh instances.
        _lmdBinding = new LmdBinding();
    }

    public void binding(Activity activity, int bindingType, IBindingResultListener listener){
        bindingResultListener = listener;
        // Without a logged-in user the request ends after a toast, and the listener passed in
        // gets -1, as in lmdbinding.
        if (SDKManager.getInstance().getLoginedUser() == null) {
            Toast.makeText(activity, ResourceUtils.getString(activity,"R.string.ug_10650"), Toast.LENGTH_SHORT).show();
            getInstance().onBindingFailed(bindingType, -1, "");
            return;
        }

        // An unsupported type is reported to the caller's listener directly, not through
        // onBindingFailed, so SDKManager is not told and isBind is left unchanged.
        if (!bindingComponents.containsKey(bindingType)){
            Log.e("UGSDK", "binding failed. binding type not exists:" + bindingType);
            if (listener != null) {
                listener.onBindingFailed(bindingType, -1, "curr binding type not support." + bindingType);
            }
            return;
        }

        // These are set only after both checks pass, so a rejected request leaves isBind and the
        // timestamp as they were.
        this.lastTimeStamp = System.currentTimeMillis();
        isBind = true;
        bindingComponents.get(bindingType).binding(activity);
    }

    public void lmdbinding(Activity activity, String password, String passwordConfirm, String lmdAccount, String email, String phone, String phonePre, IBindingResultListener listener){
        bindingResultListener = listener;
        if (SDKManager.getInstance().getLoginedUser() == null) {
            Toast.makeText(activity, ResourceUtils.getString(activity, "R.string.ug_10650"), Toast.LENGTH_SHORT).show();
            // The failure goes through onBindingFailed with type 7, so this listener and
            // SDKManager are both told.
            getInstance().onBindingFailed(7, -1, "");
            return;
        }

        this.lastTimeStamp = System.currentTimeMillis();
        isBind = true;
        _lmdBinding.BindLmdAccount(activity, password, passwordConfirm, lmdAccount, email, phone, phonePre);
    }

    /**
     * These four LMD entry points go straight to the LMD component without a logged-in-user check.
     * They differ only in whether a phone or an email is sent, and whether it comes with a
     * password or a verification code.
     */
    public void LmdBindWithPhonePWD(Activity activity, String account, String password, String prefix, IBindingResultListener bindingListener) {
        this.lastTimeStamp = System.currentTimeMillis();
        isBind = true;

        bindingResultListener = bindingListener;
        _lmdBinding.LmdBindWithPhonePWD(activity, account, password, prefix);
    }

    public void LmdBindWithPhoneVer(Activity activity, String account, String number, String prefix, IBindingResultListener bindingListener) {
        this.lastTimeStamp = System.currentTimeMillis();
        isBind = true;

        bindingResultListener = bindingListener;
        _lmdBinding.LmdBindWithPhoneVer(activity, account, number, prefix);
    }

    public void LmdBindWithEmailPWD(Activity activity, String account, String password, IBindingResultListener bindingListener) {
        this.lastTimeStamp = System.currentTimeMillis();
        isBind = true;

        bindingResultListener = bindingListener;
        _lmdBinding.LmdBindWithEmailPWD(activity, account, password);
    }

    public void LmdBindWithEmailVer(Activity activity, String account, String number, IBindingResultListener bindingListener) {
        this.lastTimeStamp = System.currentTimeMillis();
        isBind = true;

        bindingResultListener = bindingListener;
        _lmdBinding.LmdBindWithEmailVer(activity, account, number);
    }

    public void unbinding(Activity activity, int bindingType, IUnBindingResultListener listener){
        unbindingResultListener  = listener;
        // As in binding, an unknown type is answered on the listener directly, and the request
        // never starts.
        if (!bindingComponents.containsKey(bindingType)){
            Log.e("UGSDK", "unbinding failed. unbinding type not exists:" + bindingType);
            if (listener != null) {
                listener.onUnBindingFailed(bindingType, -1, "curr unbinding type not support." + bindingType);
            }
            return;
        }

        this.lastTimeStamp = System.currentTimeMillis();
        isBind = true;
        bindingComponents.get(bindingType).unbinding(activity);
    }

    public synchronized void registerComponent(int bindingType, IBindingComponent component){
        // Registering a type that already exists replaces its component.
        if (bindingComponents.containsKey(bindingType)){
            bindingComponents.remove(bindingType);
        }
        bindingComponents.put(bindingType, component);
    }

    /**
     * SDKManager hears of the success before the caller's listener does. The listener is then
     * cleared, so a repeated callback for the same request reaches only SDKManager.
     */
    public void onBindingSuccess(int bindingType, UGUser user){
        this.isBind = false;
        SDKManager.getInstance().onBindSuccess(bindingType,user);
        if (bindingResultListener != null){
            bindingResultListener.onBindingSuccess(user);
        }
        bindingResultListener = null;
    }

    /**
     * Here the order is reversed: the caller's listener is told first, then SDKManager. Clearing
     * the listener afterwards means a later call reaches only SDKManager.
     */
    public void onBindingFailed(int bindingType, int code, String msg){
        this.isBind = false;
        if (bindingResultListener != null){
            bindingResultListener.onBindingFailed(bindingType, code, msg);
        }
        SDKManager.getInstance().onBindFailed(bindingType,code,msg);
        bindingResultListener = null;
    }

    public void onUnBindingSuccess(int bindingType, UGUser user){
        this.isBind = false;
        SDKManager.getInstance().onUnBindSuccess(bindingType,user);
        if (unbindingResultListener != null){
            unbindingResultListener.onUnBindingSuccess(user);
        }
        unbindingResultListener = null;
    }

    /**
     * Unlike the other three callbacks, an unbinding failure reaches only the caller's listener;
     * SDKManager is not notified.
     */
    public void onUnBindingFailed(int bindingType, int code, String msg){
        this.isBind = false;
        if (unbindingResultListener != null){
            unbindingResultListener.onUnBindingFailed(bindingType, code, msg);
        }
        unbindingResultListener = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9001 is the Google sign-in request code; everything else goes to Facebook
        if (requestCode == GoogleBinding.RC_SIGN_IN) {
            // Both lookups assume init has registered types 3 and 4; before that, get returns
            // null.
            bindingComponents.get(3).onActivityResult(requestCode, resultCode, data);
        } else {
            bindingComponents.get(4).onActivityResult(requestCode, resultCode, data);
        }
    }

}
