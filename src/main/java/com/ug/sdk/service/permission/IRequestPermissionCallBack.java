package com.ug.sdk.service.permission;

/**
 * Result of UGPlatform.requestPermission: 0 granted, 2 refused.
 */
public interface IRequestPermissionCallBack {

    void onRequestResult(int code, String result);
}
