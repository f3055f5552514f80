package com.ug.sdk.service.share;

import android.app.Activity;
import android.content.Intent;

import com.ug.sdk.data.UGShareObject;

/**
 * One share platform, registered in UGShareManager under its platform number.
 */
public interface IShareComponent {

    void init(Activity activity);

    void share(Activity activity, int type, UGShareObject shareObject, IShareCallBack shareCallBack);

    void onActivityResultForShare(int requestCode, int resultCode, Intent data);
}
