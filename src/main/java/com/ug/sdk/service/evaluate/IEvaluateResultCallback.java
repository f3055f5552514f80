package com.ug.sdk.service.evaluate;

/**
 * Result of the rating dialogs: code 0 success, 1 failed or cancelled.
 */
public interface IEvaluateResultCallback {
    void onEvaluateResult(int code, String msg);
}
