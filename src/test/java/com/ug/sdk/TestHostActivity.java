package com.ug.sdk;

import android.app.Activity;
import android.content.Intent;

import com.ug.sdk.service.SDKManager;

/**
 * The game's Activity in the tests: it hands its results on to the SDK as a game does.
 */
public class TestHostActivity extends Activity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        UGPlatform.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
