/*
 * Shares one image to Instagram by sending an ACTION_SEND intent limited to the Instagram package.
 * share stores the activity and callback, checks that Instagram is installed, and then asks
 * UGShareManager for media read permission. The permission callback builds the intent and starts
 * it with request code 1002. UGShareManager routes that code back to onActivityResultForShare,
 * which reports through the stored callback. Results use 0, -3 for not installed, -4 for start
 * failures, refusal or unsupported types, and -5 for an unreadable file.
 */
package com.ug.sdk.service.share.instagram;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.GUtils;
import com.ug.sdk.data.UGShareObject;
import com.ug.sdk.service.permission.IRequestPermissionCallBack;
import com.ug.sdk.service.share.IShareCallBack;
import com.ug.sdk.service.share.IShareComponent;
import com.ug.sdk.service.share.UGShareManager;

import java.io.File;
import java.io.FileInputStream;

public class InstagramShare implements IShareComponent {
    /**
     * Set by init; both the permission callback and InstagramSharePicture start activities from
     * it, so share or init must run first.
     */
    Activity activityForShare;
    /**
     * Kept from the latest share call so the later activity result can be reported; each new share
     * replaces it.
     */
    IShareCallBack mShareCallback;
    /**
     * Read only by InstagramSharePicture; share passes its MIME type directly.
     */
    String type = "image/*";
    /**
     * Holds the most recent exception thrown while starting the Instagram activity.
     */
    Exception shareException = null;

    @Override
    public void init(Activity activity) {
        activityForShare = activity;
    }

    @Override
    public void share(Activity activity,int shareType, UGShareObject object, IShareCallBack shareCallBack) {

        init(activity);
        mShareCallback = shareCallBack;

        //检测是否安装了Instagram应用
        if (!GUtils.CheckAppInstalled(activity, "com.instagram.android")) {
            Log.e("UGSDK", "没有安装应用");
            shareCallBack.onShareResult(-3, "没有安装指定应用");
            return;
        }


        // The permission result arrives through this callback, so the intent is built only after
        // permission is settled. Example on Android 13 with shareType 4: the video permission is
        // requested, and when it is granted the switch falls to default and reports -4.
        UGShareManager.getInstance().checkReadMediaPermission(activity, shareType, new IRequestPermissionCallBack() {
            @Override
            public void onRequestResult(int resultCode, String msg) {
                if (resultCode == 0) {
                    // Type 1 does nothing and makes no callback; on Android 13 and above
                    // checkReadMediaPermission makes no request for it, so this branch is reached
                    // only below 13.
                    switch (shareType){
                        case 1:
                            break;
                        case 2:
                            Intent instagramIntent = createInstagramIntent("image/*", object.imageUri, shareCallBack);
                            if (instagramIntent != null) {
                                try {
                                    activityForShare.startActivityForResult(instagramIntent, 1002);

                                } catch (Exception e) {
                                    // The failure is stored, logged and reported as -4.
                                    shareException = e;
                                    Log.d("UGSDK", "捕捉到分享异常");
                                    e.printStackTrace();
                                    shareCallBack.onShareResult(-4, "分享失败");
                                }
                            }
                            break;
                        default:
                            Log.e("UGSDK", "不支持的分享类型");
                            shareCallBack.onShareResult(-4, "unsupported share type.");

                    }

                } else if (resultCode == 2) {
                    // Permission result 2 is reported as -4; any result other than 0 or 2 produces
                    // no callback at all.
                    Log.d("UGSDK", "分享存储授权回调");
                    shareCallBack.onShareResult(-4, "用户拒绝授权");

                }
            }
        });

    }

    /**
     * Builds and starts the same image intent as share but skips the install and permission
     * checks, relying on activityForShare from an earlier init.
     */
    public void InstagramSharePicture(UGShareObject object, IShareCallBack shareCallBack) {
        Intent instagramIntent = createInstagramIntent(type, object.imageUri, shareCallBack);
        if (instagramIntent != null) {
            try {
                activityForShare.startActivityForResult(instagramIntent, 1002);

            } catch (Exception e) {
                shareException = e;
                e.printStackTrace();
                shareCallBack.onShareResult(-4, "分享失败");
            }
        }
    }

    /**
     * Returns null when the file cannot be opened, after reporting -5, or when URI creation fails,
     * after reporting -4.
     */
    private Intent createInstagramIntent(String type, String pics, IShareCallBack shareCallBack) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(type);

        // 确认分享图片可读
        try {
            // Opening and closing a stream confirms the path exists and can be read; a null or
            // missing path throws here, and the method returns null after reporting -5.
            new FileInputStream(pics).close();
        } catch (Exception e) {
            Log.d("UGSDK", e.toString());
            Log.d("UGSDK", "didn't get share pics");
            shareCallBack.onShareResult(-5, "share pics not found");
            e.printStackTrace();
            return null;
        }

        try {

            File newFile = new File(pics);
            Uri contentUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  // Android 7.0 起不允许直接暴露文件路径给其他App
                // The authority is the package name plus ".fileprovider" and must match a provider
                // in the host manifest whose paths cover the file. Otherwise getUriForFile throws
                // and the catch below reports -4.
                contentUri = FileProvider.getUriForFile(activityForShare.getApplicationContext(), activityForShare.getPackageName() + ".fileprovider", newFile);
                Log.d("UGSDK", "share pics uri: " + contentUri);

            } else {
                // Below Android 7.0 a file URI for the path is attached directly instead of a
                // FileProvider URI.
                contentUri = Uri.fromFile(newFile);
                Log.d("UGSDK", "share pics uri: " + contentUri);
            }

            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            // setPackage limits the intent to Instagram, so if no Instagram activity accepts it,
            // startActivityForResult throws and the caller reports -4.
            shareIntent.setPackage("com.instagram.android");
        } catch (Exception e) {
            e.printStackTrace();
            shareCallBack.onShareResult(-4, "分享失败");
            return null;
        }


        return shareIntent;
    }


    @Override
    public void onActivityResultForShare(int requestCode, int resultCode, Intent data) {

        // requestCode and data are not read. RESULT_OK and RESULT_CANCELED both report 0, any
        // other result code reports -4, and nothing is reported when no callback was stored.
        if (mShareCallback != null && resultCode == Activity.RESULT_OK) {
            mShareCallback.onShareResult(0, "Ins分享成功");

        } else if (mShareCallback != null && resultCode == Activity.RESULT_CANCELED) {
            mShareCallback.onShareResult(0, "Ins分享成功");

        } else if (mShareCallback != null) {
            mShareCallback.onShareResult(-4, "Ins分享失败");

        }
    }
}
