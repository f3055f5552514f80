package com.ug.sdk.service.share;

/**
 * Result of a share: 0 success, negative codes for the failures.
 */
public interface IShareCallBack {

    void onShareResult(int code, String msg);
}
