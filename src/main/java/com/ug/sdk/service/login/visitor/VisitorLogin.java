/*
 * Logs in as a guest with no external account: login reads a temporary uid from GUtils and sends
 * it with the device id to UserApi.platformLogin. The reply is moved to the activity's UI thread
 * and reported to UGLoginManager with the first argument 1. init and onActivityResult do nothing
 * and logout only logs a warning, so login needs no setup call first.
 */
package com.ug.sdk.service.login.visitor;

import android.app.Activity;
import android.content.Intent;

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.DeviceUtils;
import com.ug.sdk.common.utils.GUtils;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.login.ILoginComponent;
import com.ug.sdk.service.login.UGLoginManager;

public class VisitorLogin implements ILoginComponent {

    /**
     * Guest login has nothing to prepare, so login works without this call.
     */
    @Override
    public void init(Activity activity) {

    }

    //游客登录
    @Override
    public void login(Activity activity) {
        try{
            // Any exception from reading the uid or starting the request is reported as failure -1
            // with the exception message appended.
            String uid = GUtils.getTempUID(activity);
            Log.d("UGSDK","VisitorLogin uid:" + uid);
            verify(activity,uid);
        }
        catch (Exception e){
            e.printStackTrace();
            Log.e("UGSDK", "Visitor login failed with exception:" + e.getMessage());
            String errorInfo = "visitor login failed with exception:" + e.getMessage();
            UGLoginManager.getInstance().onLoginFailed(1, -1, errorInfo);
        }
    }

    //游客登录信息
    private void verify(final Activity activity, String uid){
        // Only the uid and device id identify the guest here; the reply is handled on the
        // activity's UI thread in both callbacks.
        UserApi.platformLogin(1, uid, null, null,
                DeviceUtils.getDeviceID(activity), new IApiListener<UGUser>() {
                    @Override
                    public void onSuccess(final UGUser data) {
                        //从子线程回到主线程
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UGLoginManager.getInstance().onLoginSuccess(1, data);
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, final String msg) {
                        Log.e("UGSDK", "visitor login failed. code:" + code + "; msg:" + msg);
                        // Code 1 shows the server's own message as the tip, and any other code
                        // shows a fixed resource string; in both cases the failure is then
                        // reported with code 1 and the server message.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(code == 1){
                                    ResourceUtils.showTip(activity, msg);
                                }else {
                                    ResourceUtils.showTip(activity, "R.string.ug_40014");
                                }
                                UGLoginManager.getInstance().onLoginFailed(1, 1, msg);
                            }
                        });
                    }
                });
    }

    /**
     * Guest login launches no activity, so any result passed here is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * 登出
     * */
    @Override
    public void logout(Activity activity) {
        //游客不支持登出
        Log.w("UGSDK", "VisitorLogin doesn't support logout");
    }

}
