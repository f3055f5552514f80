package com.ug.sdk.ui.activities.fragments;

import com.ug.sdk.data.UGUser;

/**
 * Holds the flow callback that BindingDialog reports bind and unbind results to.
 */
public class BindingFragment {

    public interface IBindingFlowCallback {
        void onSocailBindingSuccess(UGUser user);
    }
}
