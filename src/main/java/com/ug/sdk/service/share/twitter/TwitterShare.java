/*
 * Shares one local image with a single fixed app package through an ACTION_SEND intent. share
 * stores the activity and callback, reports -3 when the package is missing, else asks UGShareManager
 * for media-read permission. The intent is built and launched only inside the permission callback, and
 * createTwitterIntent turns the file path into a stream URI. onActivityResultForShare maps the
 * returned result code to a callback code.
 */
package com.ug.sdk.service.share.twitter;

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

public class TwitterShare implements IShareComponent {

    Activity activityForShare;
    IShareCallBack mShareCallback;
    String type = "image/*";

    /**
     * Written when launching the intent throws; that failure is reported as -4.
     */
    Exception shareException = null;

    @Override
    public void init(Activity activityForShare) {
        this.activityForShare = activityForShare;
    }

    @Override
    public void share(final Activity act, final int type, final UGShareObject shareObject, final IShareCallBack shareCallBack) {
        init(act);
        mShareCallback = shareCallBack;
        // A missing app is reported as -3 and ends the share.
        if (!GUtils.CheckAppInstalled(act, "com.twitter.android")) {
            Log.e("UGSDK", "没有安装应用");
            shareCallBack.onShareResult(-3, "没有安装指定应用");
            return;
        }
        //进行权限判断。
        UGShareManager.getInstance().checkReadMediaPermission(act, type, new IRequestPermissionCallBack() {
            @Override
            public void onRequestResult(int code, String result) {
                // Code 0 means access was granted, code 2 becomes -4, and other codes get no
                // callback.
                if (code == 0) {
                    // Here type is the int parameter, which shadows the String field of the same
                    // name.
                    switch (type) {
                        case 1:
                            break;
                        case 2:
                            Intent share = createTwitterIntent("image/*",shareObject.imageUri,shareCallBack);
                            // A null intent has already been reported by createTwitterIntent,
                            // so nothing more is sent.
                            if(share != null){
                                try {
                                    activityForShare.startActivityForResult(share, 1001);
                                } catch (Exception e) {
                                    shareException = e;
                                    Log.d("UGSDK","捕捉到分享异常");
                                    e.printStackTrace();
                                    shareCallBack.onShareResult(-4, "分享失败");
                                }
                            }
                            break;
                        // Any type other than 1 or 2 gets -4, so the caller always hears back for
                        // these.
                        default:
                            Log.e("UGSDK", "不支持的分享类型");
                            shareCallBack.onShareResult(-4, "unsupported share type.");
                            break;
                    }
                } else if (code == 2) {
                    Log.d("UGSDK", "分享存储授权回调");
                    shareCallBack.onShareResult(-4, "用户拒绝授权");
                }
            }
        });
    }


    /**
     * Uses the String field type as the MIME type and request code 1001; a null intent gives no
     * extra callback.
     */
    public void TwitterSharePicture(UGShareObject shareObject, IShareCallBack shareCallBack) {
        Intent share = createTwitterIntent(type, shareObject.imageUri, shareCallBack);
        if (share != null) {
            try {
                activityForShare.startActivityForResult(share, 1001);
            } catch (Exception e) {
                shareException = e;
                e.printStackTrace();
                shareCallBack.onShareResult(-4, "分享失败");
            }
        }
    }

    /**
     * Returns null after reporting -5 when the path cannot be opened, or -4 when building the URI
     * fails; otherwise it returns the intent.
     */
    private Intent createTwitterIntent(String mimeType, String filePath, IShareCallBack shareCallBack) {
        Uri extraStream;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(mimeType);

        // 文件检查
        try {
            // The stream is opened only to prove the path is readable; a null or missing path ends
            // in the catch.
            new FileInputStream(filePath).close();
        } catch (Exception e) {
            Log.d("UGSDK",e.toString());
            Log.d("UGSDK", "didn't get share pics");
            shareCallBack.onShareResult(-5, "share pics not found");
            e.printStackTrace();
            return null;
        }
        try {
            File file = new File(filePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                extraStream = FileProvider.getUriForFile(activityForShare.getApplicationContext(),
                        activityForShare.getPackageName() + ".fileprovider", file);
                Log.d("UGSDK", "share pics uri: " + extraStream);
            } else {
                extraStream = Uri.fromFile(file);
                Log.d("UGSDK", "share pics uri: " + extraStream);
            }
            share.putExtra(Intent.EXTRA_STREAM, extraStream);
            // If getUriForFile throws, the catch reports -4 and no intent is returned.
            share.setPackage("com.twitter.android");
        }catch (Exception e){
            e.printStackTrace();
            shareCallBack.onShareResult(-4, "分享失败");
            return null;
        }

        return share;
    }

    @Override
    public void onActivityResultForShare(int requestCode, int resultCode, Intent data) {
        // RESULT_OK and RESULT_CANCELED both report 0; any other result code reports -4, always
        // behind a null check on the stored callback.
        if (mShareCallback != null && resultCode == Activity.RESULT_OK) {
            mShareCallback.onShareResult(0, "推特分享成功");
        } else if (mShareCallback != null && resultCode == Activity.RESULT_CANCELED){
            mShareCallback.onShareResult(0, "推特分享成功");
        } else if(mShareCallback != null){
            mShareCallback.onShareResult(-4, "推特分享失败");
        }
    }
}
