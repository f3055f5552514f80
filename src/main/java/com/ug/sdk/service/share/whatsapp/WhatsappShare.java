/*
 * Shares one local image or video file by launching an ACTION_SEND intent aimed at a single app
 * package. share stores the activity and callback, reports -3 when the package is missing, else
 * requests media-read permission from UGShareManager. The permission callback picks the picture or video
 * helper, and both helpers use createWhatsAppIntent to turn the path into a stream URI. A launch
 * exception is held in shareException and reported by share once the helper returns, while a
 * finished share is reported by onActivityResultForShare.
 */
package com.ug.sdk.service.share.whatsapp;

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

public class WhatsappShare implements IShareComponent {

    String WHATSAPP_PACKAGE = "com.whatsapp";
    Activity activityForShare;
    IShareCallBack mShareCallback;
    String type_image = "image/*";
    String type_video = "video/mp4";

    /**
     * Set by a helper when startActivityForResult throws; share reports it as -4 and resets it to
     * null.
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
        // A missing package is reported as -3 and ends the share.
        if (!GUtils.CheckAppInstalled(act, WHATSAPP_PACKAGE)) {
            Log.e("UGSDK", "没有安装应用");
            shareCallBack.onShareResult(-3, "没有安装指定应用");
            return;
        }
        //进行权限判断。
        UGShareManager.getInstance().checkReadMediaPermission(act, type, new IRequestPermissionCallBack() {
            @Override
            public void onRequestResult(int code, String result) {
                // Code 0 means read access was granted; code 2 becomes -4; other codes give no
                // callback.
                if (code == 0) {
                    switch (type) {
                        // Type 1 launches nothing and unknown types report -4; 2 launches the
                        // picture helper and 4 the video helper.
                        case 1:
                            break;
                        case 2:
                            WhatsappSharePicture(shareObject, shareCallBack);
                            break;
                        case 4:
                            WhatsappShareVideo(shareObject, shareCallBack);
                            break;

                        default:
                            Log.e("UGSDK", "不支持的分享类型");
                            shareCallBack.onShareResult(-4, "unsupported share type.");
                            break;
                    }
                    // Checked right after the switch because the helpers launch synchronously, so
                    // any caught exception is already stored.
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

    public void WhatsappSharePicture(UGShareObject shareObject, IShareCallBack shareCallBack) {
        Intent share = createWhatsAppIntent(type_image, shareObject.imageUri, shareCallBack);
        if (share != null) {
            try {
                activityForShare.startActivityForResult(share, 1006);
            } catch (Exception e) {
                shareException = e;
                e.printStackTrace();
            }
        }
    }

    public void WhatsappShareVideo(UGShareObject shareObject, IShareCallBack shareCallBack) {
        Intent share = createWhatsAppIntent(type_video, shareObject.videoUrl, shareCallBack);
        if (share != null) {
            try {
                activityForShare.startActivityForResult(share, 1006);
            } catch (Exception e) {
                shareException = e;
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null after reporting -5 for a path that cannot be opened, or -4 when the URI cannot
     * be made; otherwise it returns the intent.
     */
    private Intent createWhatsAppIntent(String mimeType, String filePath, IShareCallBack shareCallBack) {
        Uri extraStream;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(mimeType);

        // 文件检查
        try {
            // The stream is opened only as an existence and readability check; a null or missing
            // path goes to the catch.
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
            // If the URI step throws, the catch reports -4 and no intent is returned.
            share.setPackage(WHATSAPP_PACKAGE);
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
            // A cancelled share is reported as success (0) like RESULT_OK; only other result codes
            // give -4, and the request code is ignored.
            if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED){
                mShareCallback.onShareResult(0, "Whatsapp分享成功");
            } else {
                mShareCallback.onShareResult(-4, "Whatsapp分享失败");
            }
        }
    }
}
