/*
 * Asks for one runtime permission at a time and reports the outcome through a callback kept per
 * request code. requestPermission answers 0 at once when the permission is already held. Otherwise
 * it stores the callback and asks the system. The system's answer, forwarded by the host Activity,
 * is matched back to the callback by its code.
 */
package com.ug.sdk;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.ug.sdk.common.log.Log;
import com.ug.sdk.service.permission.IRequestPermissionCallBack;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runtime permission requests. The host Activity forwards onRequestPermissionsResult here; the
 * callback kept under the request code then gets 0 (granted) or 2 (refused).
 */
public class UGPlatform {
    private static UGPlatform instance;

    /**
     * Keyed by request code, and holds only the requests still waiting for an answer.
     */
    private Map<Integer, IRequestPermissionCallBack> permissionCallbacks = new ConcurrentHashMap<>();

    private UGPlatform() {
    }

    public static UGPlatform getInstance() {
        if (UGPlatform.instance == null) {
            UGPlatform.instance = new UGPlatform();
        }
        return UGPlatform.instance;
    }

    public void requestPermission(Activity activity, String permission, String title, String msg, String extra,
                                  int requestCode, IRequestPermissionCallBack callBack) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callBack.onRequestResult(0, permission);
            return;
        }
        Log.d("UGSDK", "request permission " + permission + " (" + requestCode + "): " + title + " " + msg);
        // A second request with the same code replaces the first callback, so only the later
        // callback is answered.
        permissionCallbacks.put(requestCode, callBack);
        activity.requestPermissions(new String[]{permission}, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Removing the entry, rather than reading it, answers each stored callback at most once;
        // an unknown or already answered code is ignored.
        IRequestPermissionCallBack callBack = permissionCallbacks.remove(requestCode);
        if (callBack == null) {
            return;
        }
        // An empty result gives permission "" and the refused code 2.
        String permission = permissions.length > 0 ? permissions[0] : "";
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d("UGSDK", "permission granted: " + permission);
            callBack.onRequestResult(0, permission);
        } else {
            Log.d("UGSDK", "permission refused: " + permission);
            callBack.onRequestResult(2, permission);
        }
    }
}
