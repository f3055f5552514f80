package com.ug.sdk.api;

/**
 * Result of one server call. UserApi and OrderApi call it on their worker thread; callers that
 * touch views post to the UI thread themselves.
 */
public interface IApiListener<T> {

    void onSuccess(T data);

    /**
     * code is the server's code, or -1 when the server could not be reached.
     */
    void onFailed(int code, String msg);
}
