/*
 * Shares an image file to one fixed app through ACTION_SEND. share checks that the app is
 * installed, asks UGShareManager for media read permission, builds an intent whose stream is a
 * content or file URI for the image, and starts it for result under this instance's request code.
 * The outcome comes back through onActivityResultForShare, which answers the callback kept from
 * the last share. Failures use negative codes: -3 app missing, -5 unreadable file, -4 for the
 * rest.
 */
package com.ug.sdk.service.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.GUtils;
import com.ug.sdk.data.UGShareObject;
import com.ug.sdk.service.permission.IRequestPermissionCallBack;

import java.io.File;
import java.io.FileInputStream;

/**
 * Sends an image to one app with ACTION_SEND, as the platform shares do. The result comes back
 * through UGShareManager under the request code that it routes to the platform.
 */
public class ImageSendShare implements IShareComponent {
    /**
     * Package of the app targeted both by the install check and by setPackage on the intent.
     */
    private final String appPackage;
    /**
     * Passed to startActivityForResult so the returned result can be routed back to this
     * component.
     */
    private final int requestCode;
    private final String appName;
    /**
     * Set by init and again by every share, so the intent always starts from the activity of the
     * latest share.
     */
    Activity activityForShare;
    /**
     * Overwritten by each share; only the latest share's callback hears the activity result.
     */
    IShareCallBack mShareCallback;

    protected ImageSendShare(String appPackage, int requestCode, String appName) {
        this.appPackage = appPackage;
        this.requestCode = requestCode;
        this.appName = appName;
    }

    @Override
    public void init(Activity activity) {
        activityForShare = activity;
    }

    @Override
    public void share(Activity activity, int shareType, UGShareObject object, IShareCallBack shareCallBack) {
        init(activity);
        mShareCallback = shareCallBack;

        //检测是否安装了应用
        if (!GUtils.CheckAppInstalled(activity, appPackage)) {
            Log.e("UGSDK", "没有安装应用");
            shareCallBack.onShareResult(-3, "没有安装指定应用");
            return;
        }

        UGShareManager.getInstance().checkReadMediaPermission(activity, shareType, new IRequestPermissionCallBack() {
            @Override
            public void onRequestResult(int resultCode, String msg) {
                // Code 0 means granted and 2 refused; any other code reports nothing to the
                // callback.
                if (resultCode == 0) {
                    switch (shareType) {
                        case 1:
                            break;
                        case 2:
                            // object.imageUri is read as a file path, not as a URI string.
                            Intent intent = createSendIntent("image/*", object.imageUri, shareCallBack);
                            // A null intent has already been reported by createSendIntent, so
                            // nothing more is sent here.
                            if (intent != null) {
                                try {
                                    activityForShare.startActivityForResult(intent, requestCode);
                                } catch (Exception e) {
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
                    Log.d("UGSDK", "分享存储授权回调");
                    shareCallBack.onShareResult(-4, "用户拒绝授权");
                }
            }
        });
    }

    /**
     * Returns null when the file cannot be opened, after reporting -5, or when URI creation fails,
     * after reporting -4.
     */
    private Intent createSendIntent(String type, String pics, IShareCallBack shareCallBack) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(type);

        // 确认分享图片可读
        try {
            // Opening and closing the file proves it exists and is readable before a URI is built;
            // a missing path ends with -5.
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
            Uri contentUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  // Android 7.0 起不允许直接暴露文件路径给其他App
                // The authority is the host package name plus ".fileprovider", which must match a
                // provider declared for this app; otherwise getUriForFile throws and -4 is
                // reported.
                contentUri = FileProvider.getUriForFile(activityForShare.getApplicationContext(), activityForShare.getPackageName() + ".fileprovider", newFile);
            } else {
                contentUri = Uri.fromFile(newFile);
            }
            Log.d("UGSDK", "share pics uri: " + contentUri);

            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            // Targets the one app directly, so no chooser is shown.
            shareIntent.setPackage(appPackage);
        } catch (Exception e) {
            e.printStackTrace();
            shareCallBack.onShareResult(-4, "分享失败");
            return null;
        }

        return shareIntent;
    }

    @Override
    public void onActivityResultForShare(int requestCode, int resultCode, Intent data) {
        // RESULT_OK and RESULT_CANCELED are both reported as 0, anything else as -4.
        if (mShareCallback != null && (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED)) {
            mShareCallback.onShareResult(0, appName + "分享成功");
        } else if (mShareCallback != null) {
            mShareCallback.onShareResult(-4, appName + "分享失败");
        }
    }
}
