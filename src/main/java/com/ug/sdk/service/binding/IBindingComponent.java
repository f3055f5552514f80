package com.ug.sdk.service.binding;

import android.app.Activity;
import android.content.Intent;

/**
 * One third-party binding. It reports to UGBindingManager's binding and unbinding results.
 */
public interface IBindingComponent {

    void init(Activity activity);

    void binding(Activity activity);

    void unbinding(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
