/*
 * Shares one local image or video file by launching a send intent aimed at one of two installed
 * app packages. share stores the activity and callback, reports -3 when neither package is
 * installed, else asks UGShareManager for media-read permission and only builds and launches the
 * intent from the permission callback. createTikTokIntent turns the file path into a stream URI,
 * and the picture and video helpers launch it. The outcome reaches the caller through
 * onActivityResultForShare or, on failure, through shareException, which share reports once the
 * helper returns.
 */
package com.ug.sdk.service.share.tiktok;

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

public class TikTokShare implements IShareComponent {

    String TIKTOK_M_PACKAGE = "com.zhiliaoapp.musically";
    String TIKTOK_T_PACKAGE = "com.ss.android.ugc.trill";
    Activity activityForShare;
    IShareCallBack mShareCallback;
    String type_image = "image/*";
    String type_video = "video/mp4";

    /**
     * Set when startActivityForResult throws; share reports it as -4 and then resets it to null so
     * the next share starts clear.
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
        // Either package counts as installed; when neither is, -3 is reported and the share ends.
        if (!GUtils.CheckAppInstalled(act, TIKTOK_M_PACKAGE)
                && !GUtils.CheckAppInstalled(act, TIKTOK_T_PACKAGE)) {
            Log.e("UGSDK", "没有安装应用");
            shareCallBack.onShareResult(-3, "没有安装指定应用");
            return;
        }
        //进行权限判断。
        UGShareManager.getInstance().checkReadMediaPermission(act, type, new IRequestPermissionCallBack() {
            @Override
            public void onRequestResult(int code, String result) {
                // Code 0 means read access was granted; code 2 is reported as -4; any other code
                // gets no callback here.
                if (code == 0) {
                    switch (type) {
                        // Type 1 does nothing, 2 shares imageUri as an image, 4 shares videoUrl as
                        // mp4.
                        case 1:
                            break;
                        case 2:
                            TikTokSharePicture(shareObject, shareCallBack);
                            break;
                        case 4:
                            TikTokShareVideo(shareObject, shareCallBack);
                            break;

                        default:
                            Log.e("UGSDK", "不支持的分享类型");
                            shareCallBack.onShareResult(-4, "unsupported share type.");
                            break;
                    }
                    // The helpers run synchronously, so an exception caught while launching is
                    // already stored here.
                    if(shareException != null){
                        //如果捕获到异常
                        shareCallBack.onShareResult(-4, "分享失败");
                        shareException = null;
                    }

                } else if (code == 2) {
                    Log.d("UGSDK", "分享存储授权回调");
                    shareCallBack.onShareResult(-4, "用户拒绝授权");
                }
            }
        });
    }

    public void TikTokSharePicture(UGShareObject shareObject, IShareCallBack shareCallBack) {
        Intent share = createTikTokIntent(type_image, shareObject.imageUri, shareCallBack);
        if (share != null) {
            try {
                activityForShare.startActivityForResult(share, 1008);
            } catch (Exception e) {
                shareException = e;
                e.printStackTrace();
                Log.d("UGSDK","捕捉到分享异常");
            }
        }
    }

    public void TikTokShareVideo(UGShareObject shareObject, IShareCallBack shareCallBack) {
        Intent share = createTikTokIntent(type_video, shareObject.videoUrl, shareCallBack);
        if (share != null) {
            try {
                activityForShare.startActivityForResult(share, 1008);
            } catch (Exception e) {
                shareException = e;
                e.printStackTrace();
                Log.d("UGSDK","捕捉到分享异常");
            }
        }
    }

    /**
     * Returns null after reporting -5 for an unopenable path, or -4 when the URI or package step
     * throws; otherwise it returns the intent.
     */
    private Intent createTikTokIntent(String mimeType, String filePath, IShareCallBack shareCallBack) {
        Uri extraStream;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(mimeType);

        // 文件检查
        try {
            // Opening the stream only checks that the path exists and is readable; a null or
            // missing path lands in the catch.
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
            // The first package wins; if neither is installed the intent stays implicit and any
            // ACTION_SEND handler may take it.
            if(GUtils.CheckAppInstalled(activityForShare,TIKTOK_M_PACKAGE)){
                share.setPackage(TIKTOK_M_PACKAGE);
            }else if(GUtils.CheckAppInstalled(activityForShare,TIKTOK_T_PACKAGE)){
                share.setPackage(TIKTOK_T_PACKAGE);
            }
        }catch (Exception e){
            e.printStackTrace();
            shareCallBack.onShareResult(-4, "分享失败");
            return null;
        }

        return share;
    }

    @Override
    public void onActivityResultForShare(int requestCode, int resultCode, Intent data) {
        if (mShareCallback != null) {
            // RESULT_CANCELED counts as success (0) just like RESULT_OK; the request code is not
            // checked.
            if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED){
                mShareCallback.onShareResult(0, "Whatsapp分享成功");
            } else {
                mShareCallback.onShareResult(-4, "Whatsapp分享失败");
            }
        }
    }
}
