/*
 * Sends a game review to the SDK backend for the logged-in user, and sends players to review the
 * game, either by opening a store URL or by running the Play in-app review flow. The singleton
 * keeps no state between calls. Each call reads the current user from SDKManager or works only
 * with the activity it is given.
 */
package com.ug.sdk.service.evaluate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;

public class EvaluateManager {

    private static EvaluateManager instance ;

    /**
     * Lazily created on first call and then returned to every later caller.
     */
    public static EvaluateManager getIntance(){
        if(instance ==  null) {
            instance = new EvaluateManager();
        }
        return instance ;
    }

    /**
     * 提交评论
     * @param activity
     * @param product_id
     * @param score
     * @param comment
     * @param listener
     */
    public void EvluateComment(Activity activity , int product_id , int score , String comment , IApiListener<String> listener){
        UGUser user = SDKManager.getInstance().getLoginedUser();
        // Without a logged-in user no request is made. The listener gets -2 with an empty message
        // synchronously, on the caller's thread.
        if(user == null){
            listener.onFailed(-2 , "");
            return ;
        }

        UserApi.EvluateComment(activity , user.getUid() , product_id , score , comment , listener);
    }

    /**
     * 引导玩家跳转到商店界面访问
     * @param context
     * @param url
     */
    public void gotoEvaluate(final Activity context, final String url, final IGotoStoreListener listener){
        // The intent is started on the UI thread, so the listener's callbacks also run there,
        // right after startActivity returns or throws.
        context.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try{
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                            // Because the intent is bound to the Play Store package, startActivity
                            // throws if nothing in that package can handle the URL. That lands in
                            // the catch and reports onFailed.
                            intent.setPackage("com.android.vending");//打开其他渠道target包名
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }catch (Exception e){
                            Log.e("ugsdk", "gotoevaluate" + e.toString());
                            listener.onFailed();
                            return;
                        }
                        // Reached only when startActivity returned normally, so success means the
                        // store screen was launched, not that the player left a review.
                        listener.onSuccess();
                    }
                }
        );

    }

    /**
     * 在应用内发起评价流程
     * @param activity
     */
    public void gotoEvaluate(Activity activity){
        // This is a two-step asynchronous flow: requestReviewFlow yields the ReviewInfo that
        // launchReviewFlow needs. If the first step fails, nothing is shown and no error is
        // reported anywhere.
        ReviewManager manager = ReviewManagerFactory.create(activity);
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                // This overload takes no listener, so the caller gets no outcome whatever the
                // player does in the review UI.
                manager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(task2 -> {

                    // launchReviewFlow is callback-free by design: regardless of how the user interacts with the UI,
                    // you should continue on your app's flow when this task is complete.
                    boolean bSucc = task2.isSuccessful();
                });
            }
        });
    }

    /**
     * Callback for the URL-based gotoEvaluate; both methods are invoked on the UI thread.
     */
    public interface IGotoStoreListener {
        void onSuccess();
        void onFailed();
    }
}
