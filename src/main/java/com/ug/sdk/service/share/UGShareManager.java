/*
 * Keeps one process-wide registry that maps platform numbers 1 to 7 to share components, filled
 * when the singleton is first built. share stores the latest platform, type, object and callback
 * on the singleton, marks a share as in progress, and hands the request to the component for that
 * number. onActivityResultForShare is the return path: while a share is in progress, it picks a
 * component by activity request code and passes the result on. Components call
 * checkReadMediaPermission before reading media; it picks a permission by Android version and
 * share type.
 */
package com.ug.sdk.service.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.ug.sdk.UGPlatform;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGShareObject;
import com.ug.sdk.service.permission.IRequestPermissionCallBack;
import com.ug.sdk.service.share.facebook.FacebookShare;
import com.ug.sdk.service.share.instagram.InstagramShare;
import com.ug.sdk.service.share.line.lineShare;
import com.ug.sdk.service.share.snapchat.SnapchatShare;
import com.ug.sdk.service.share.tiktok.TikTokShare;
import com.ug.sdk.service.share.twitter.TwitterShare;
import com.ug.sdk.service.share.whatsapp.WhatsappShare;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UGShareManager {
    /**
     * Created lazily by the first getInstance call, whose constructor runs init before the
     * instance is stored.
     */
    private static UGShareManager instance;
    /**
     * Set true by share and checked by onActivityResultForShare; while it is false, every activity
     * result is ignored whatever its request code.
     */
    public boolean isSharing = false;
    /**
     * These saved fields hold the arguments of the latest share call; until the first call they
     * keep these defaults.
     */
    public int savedPlatform = 0;
    public int savedType = 2;
    public UGShareObject savedShareObject = new UGShareObject();
    /**
     * Starts as a callback that does nothing, so the field is non-null before the first share
     * call; share overwrites it with whatever callback the caller passes.
     */
    public IShareCallBack savedShareCallback = new IShareCallBack() {
        @Override
        public void onShareResult(int resultCode, String msg) {

        }
    };

    /**
     * Keyed by platform number. ConcurrentHashMap rejects null keys and values, so registering a
     * null component throws NullPointerException.
     */
    private Map<Integer, IShareComponent> shareComponents = new ConcurrentHashMap();

    private UGShareManager() {
        init();
    }

    public static UGShareManager getInstance() {
        if (UGShareManager.instance == null) {
            UGShareManager.instance = new UGShareManager();
        }
        return UGShareManager.instance;
    }

    /**
     * Registering again under a key such as 3 replaces the earlier component, so later share and
     * result calls for that number reach the new one.
     */
    public void registerShareComponent(int key, IShareComponent shareComponent) {
        if (shareComponents.containsKey(key)) {
            shareComponents.remove(key);
        }
        shareComponents.put(key, shareComponent);
    }

    /**
     * Runs once from the constructor, so all seven components are registered before getInstance
     * first returns.
     */
    private void init() {
        // 平台编号：1 Facebook, 2 Twitter, 3 Instagram, 4 Line, 5 WhatsApp, 6 Snapchat, 7 TikTok
        registerShareComponent(1, new FacebookShare());
        registerShareComponent(2, new TwitterShare());
        registerShareComponent(3, new InstagramShare());
        registerShareComponent(4, new lineShare());
        registerShareComponent(5, new WhatsappShare());
        registerShareComponent(6, new SnapchatShare());
        registerShareComponent(7, new TikTokShare());

    }


    /**
     * Stores the arguments on the singleton and sets isSharing before looking up the component. An
     * unknown platform such as 9 is only logged: no callback is made and isSharing stays true.
     */
    public void share(Activity context, int platform, int type, UGShareObject object, IShareCallBack shareCallBack) {
        //类型和平台保存
        getInstance().savedPlatform = platform;
        getInstance().savedType = type;
        getInstance().savedShareObject = object;
        getInstance().savedShareCallback = shareCallBack;
        getInstance().isSharing = true;


        // Example: platform 3 finds InstagramShare, which checks the install and permission and
        // then starts its intent with request code 1002.
        IShareComponent shareComponent = shareComponents.get(platform);
        if (shareComponent != null) {
            shareComponent.share(context,type, object, shareCallBack);
        } else {
            //没有正确的分享平台参数
            Log.e("UGSDK", "错误的平台参数");
        }

    }

    /**
     * Request codes 1001, 1002, 1005, 1006, 1007 and 1008 go to components 2, 3, 4, 5, 6 and 7,
     * and any other code goes to component 1. Example: requestCode 1005 with isSharing true
     * reaches lineShare, which turns RESULT_OK into result 0.
     */
    public void onActivityResultForShare(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1001 && getInstance().isSharing) {
            Log.d("UGSDK", "推特分享状态： " + resultCode);
            IShareComponent twitterShareComponent = shareComponents.get(2);
            twitterShareComponent.onActivityResultForShare(requestCode, resultCode, data);
        } else if (requestCode == 1002 && getInstance().isSharing) {
            Log.d("UGSDK", "Ins分享状态： " + resultCode);
            IShareComponent insShareComponent = shareComponents.get(3);
            insShareComponent.onActivityResultForShare(requestCode, resultCode, data);
        } else if (requestCode == 1005 && getInstance().isSharing) {
            Log.d("UGSDK", "Line分享状态： " + resultCode);
            IShareComponent lineShareComponent = shareComponents.get(4);
            lineShareComponent.onActivityResultForShare(requestCode, resultCode, data);
        } else if (requestCode == 1006 && getInstance().isSharing) {
            Log.d("UGSDK", "Line分享状态： " + resultCode);
            IShareComponent whatsappShareComponent = shareComponents.get(5);
            whatsappShareComponent.onActivityResultForShare(requestCode, resultCode, data);
        } else if (requestCode == 1007 && getInstance().isSharing) {
            Log.d("UGSDK", "Line分享状态： " + resultCode);
            IShareComponent snapchatShareComponent = shareComponents.get(6);
            snapchatShareComponent.onActivityResultForShare(requestCode, resultCode, data);
        } else if (requestCode == 1008 && getInstance().isSharing) {
            Log.d("UGSDK", "Line分享状态： " + resultCode);
            IShareComponent tiktokShareComponent = shareComponents.get(7);
            tiktokShareComponent.onActivityResultForShare(requestCode, resultCode, data);
        } else {
            // 其余请求码交给 Facebook 分享处理
            if (getInstance().isSharing) {
                IShareComponent facebookShareComponent = shareComponents.get(1);
                facebookShareComponent.onActivityResultForShare(requestCode, resultCode, data);
            }
        }

    }

    /**
     * 检查读取媒体权限是否已授权
     *
     * @param activity
     * @param shareType
     * @param callBack
     */
    public void checkReadMediaPermission(Activity activity, int shareType, IRequestPermissionCallBack callBack) {

        //Android 13 及以上按媒体类型申请读取权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and above, only shareType 2 (images) and 4 (videos) trigger a request;
            // for any other type no request is made and callBack is never invoked.
            if (shareType == 2) {
                //请求读取图片储存权限
                String mResultTitle = ResourceUtils.getString(activity, "R.string.ug_10715");
                String mResultMsg = ResourceUtils.getString(activity, "R.string.ug_10714");

                // The title and message are loaded from string resources and passed with request
                // code 1005; the outcome comes back through callBack.
                UGPlatform.getInstance().requestPermission(activity, "android.permission.READ_MEDIA_IMAGES", mResultTitle, mResultMsg, "",
                        1005, callBack);

            } else if (shareType == 4) {
                //请求读取视频存储权限
                String mResultTitle = ResourceUtils.getString(activity, "R.string.ug_10717");
                String mResultMsg = ResourceUtils.getString(activity, "R.string.ug_10716");
                UGPlatform.getInstance().requestPermission(activity, "android.permission.READ_MEDIA_VIDEO", mResultTitle, mResultMsg, "",
                        8001, callBack);

            }
        } else {
            // Below Android 13 the storage permission is requested for every shareType, including
            // types the branch above skips, with request code 8001.
            String mResultTitle = ResourceUtils.getString(activity, "R.string.ug_10707");
            String mResultMsg = ResourceUtils.getString(activity, "R.string.ug_10708");
            UGPlatform.getInstance().requestPermission(activity, "android.permission.READ_EXTERNAL_STORAGE", mResultTitle, mResultMsg, "",
                    8001, callBack);

        }


    }


}
