/*
 * Receives a binding's outcome: the user, or type, code and message.
 */
package com.ug.sdk.service.binding;

import com.ug.sdk.data.UGUser;

public interface IBindingResultListener {

    void onBindingSuccess(UGUser user);

    void onBindingFailed(int bindingType, int code, String msg);
}
