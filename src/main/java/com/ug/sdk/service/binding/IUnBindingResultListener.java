/*
 * Receives an unbinding's outcome: the user, or type, code and message.
 */
package com.ug.sdk.service.binding;

import com.ug.sdk.data.UGUser;

public interface IUnBindingResultListener {

    void onUnBindingSuccess(UGUser user);

    void onUnBindingFailed(int bindingType, int code, String msg);
}
