/*
 * Static wrappers for the account server. Each public method packs its arguments with params,
 * picks how to read the reply (USER for account data, TEXT for a plain result, or its own parser),
 * and hands both to post, which does the HTTP exchange. The calls share no state except the server
 * URL, which post reads from GlobalConfig on every call, so GlobalConfig must have loaded its
 * settings first. Each call runs on its own thread, so replies may arrive in any order.
 */
package com.ug.sdk.api.impl;

import android.app.Activity;

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.data.UGAdjustEventData;
import com.ug.sdk.data.UGUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The account server's calls. Each posts a JSON object to <server url>/<path> on a worker thread
 * and calls its listener there. The reply is {"code":0,"msg":"","data":...}: code 0 is success,
 * any other code goes to onFailed(code, msg), and an I/O error to onFailed(-1, message).
 */
public class UserApi {

    /**
     * Reads the whole reply, not just data, and runs only when code is 0; throwing JSONException
     * turns the call into onFailed(-1, "bad reply of <path>:...").
     */
    interface Parser<T> {
        T parse(JSONObject reply) throws JSONException;
    }

    /**
     * A missing data field gives "" and a string gives itself; optString does not throw, so this
     * parser never fails.
     */
    static final Parser<String> TEXT = reply -> reply.optString("data");

    /**
     * data must be an object, or getJSONObject throws and the call fails; inside it every field is
     * read with opt, so a missing field becomes "" or 0 rather than an error.
     */
    static final Parser<UGUser> USER = reply -> {
        JSONObject data = reply.getJSONObject("data");
        UGUser user = new UGUser();
        user.setUid(data.optString("uid"));
        user.setName(data.optString("name"));
        user.setLoginName(data.optString("loginName"));
        user.setToken(data.optString("token"));
        user.setIsBind(data.optInt("isBind"));
        user.setAccountID(data.optString("accountID"));
        user.setDiffEmail(data.optInt("diffEmail"));
        user.setEmailVerified(data.optInt("emailVerified"));
        user.setLmdAccount(data.optString("lmdAccount"));
        user.setLmdBind(data.optInt("lmdBind"));
        user.setEmail(data.optString("email"));
        user.setPhone(data.optString("phone"));
        user.setPhonePrefix(data.optString("phonePrefix"));
        user.setPhoneVerified(data.optInt("phoneVerified"));
        user.setNewAccount(data.optInt("newAccount"));
        user.setAccountType(data.optInt("accountType"));
        user.setOtherAccount(data.optString("otherAccount"));
        user.setOtherPlatName(data.optString("otherPlatName"));
        user.setAge(data.optInt("age"));
        user.setCertification(data.optInt("certification"));
        user.setSurplusTime(data.optString("surplusTime"));
        user.setLogOff(data.optInt("logOff"));
        user.setLogOffTimestamp(data.optString("logOffTimestamp"));
        user.setDid(data.optString("did"));
        user.setAid(data.optString("aid"));
        return user;
    };

    /**
     * key, value, key, value... A null value leaves the key out.
     */
    static JSONObject params(Object... keyValues) {
        // Builds the request body from alternating pairs; for example, params("uid", "42",
        // "token", null) gives {"uid":"42"}.
        JSONObject body = new JSONObject();
        try {
            // Steps two at a time, so an odd number of arguments reads past the end and throws
            // ArrayIndexOutOfBoundsException, and a key that is not a String throws
            // ClassCastException.
            for (int i = 0; i < keyValues.length; i += 2) {
                body.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            // put rejects, for example, a NaN or infinite number; rethrowing it unchecked makes
            // params fail on the caller's thread, before post starts any request.
            throw new IllegalArgumentException(e);
        }
        return body;
    }

    /**
     * Starts a new thread per call and returns at once. On that thread the call ends in one
     * listener call: onFailed for a transport error, a non-zero code or an unreadable data part,
     * and otherwise onSuccess with the parsed value.
     */
    static <T> void post(final String path, final JSONObject body, final Parser<T> parser, final IApiListener<T> listener) {
        new Thread(() -> {
            JSONObject reply;
            try {
                // The URL is the configured server URL, a slash and the path. With no settings
                // loaded it is just "/" plus the path, which has no protocol, so URL throws and
                // the listener gets -1.
                HttpURLConnection conn = (HttpURLConnection) new URL(GlobalConfig.getInstance().getServerUrl() + "/" + path).openConnection();
                conn.setRequestMethod("POST");
                // Connecting and reading are each limited to 10 seconds; a timeout throws and is
                // reported as -1 like any other I/O error.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // Closing the stream ends the request body; the bytes are UTF-8 to match the
                // declared charset.
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // For an HTTP status of 400 or more, getInputStream throws, so such a reply is
                // reported as -1 with the exception's message and its body is never read.
                try (InputStream in = conn.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    // Copies up to 4096 bytes at a time until read returns -1 at the end of the
                    // stream.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                }
                // A body that is not a JSON object throws JSONException here, and the catch below
                // reports it as -1.
                reply = new JSONObject(bytes.toString("UTF-8"));
            } catch (Exception e) {
                Log.e("UGSDK", "request " + path + " failed with exception:" + e.getMessage());
                // String.valueOf turns a null exception message into "null", so this call never
                // passes a null msg.
                listener.onFailed(-1, String.valueOf(e.getMessage()));
                return;
            }
            // A missing or non-numeric code defaults to -1, so such a reply fails with the same
            // code as an unreachable server.
            int code = reply.optInt("code", -1);
            if (code != 0) {
                listener.onFailed(code, reply.optString("msg"));
                return;
            }
            T data;
            try {
                data = parser.parse(reply);
            } catch (JSONException e) {
                listener.onFailed(-1, "bad reply of " + path + ":" + e.getMessage());
                return;
            }
            // Reached only when the reply had code 0 and its parser succeeded.
            listener.onSuccess(data);
        }).start();
    }

    public static void platformLogin(int platform, String uid, String openID, String token, String deviceID, IApiListener<UGUser> listener) {
        post("user/platformLogin", params("platform", platform, "uid", uid, "openID", openID, "token", token, "deviceID", deviceID), USER, listener);
    }

    /**
     * Sends only uid and token; a successful reply carries the full user, which USER reads.
     */
    public static void tokenLogin(String uid, String token, IApiListener<UGUser> listener) {
        post("user/tokenLogin", params("uid", uid, "token", token), USER, listener);
    }

    /**
     * version and activity are not part of the body; only platform, openID, token and uid are
     * sent.
     */
    public static void changePlatformLogin(int version, Activity activity, int platform, String openID, String token, String uid, IApiListener<UGUser> listener) {
        post("user/changePlatformLogin", params("platform", platform, "openID", openID, "token", token, "uid", uid), USER, listener);
    }

    /**
     * type 1 binds, 2 unbinds.
     */
    public static void bindOtherPlat(Activity activity, String uid, String openID, int platform, int type, String token, String name, IApiListener<UGUser> listener) {
        post("user/bindOtherPlat", params("uid", uid, "openID", openID, "platform", platform, "type", type, "token", token, "name", name), USER, listener);
    }

    /**
     * The raw listener receives the String that TEXT reads from data.
     */
    public static void sendPhoneCode(int version, Activity activity, String number, String prefix, IApiListener listener) {
        post("user/sendPhoneCode", params("prefix", prefix, "number", number), TEXT, listener);
    }

    public static void sendEmailCodeForLogin(int version, Activity activity, String email, IApiListener listener) {
        post("user/sendEmailCode", params("email", email), TEXT, listener);
    }

    public static void createLmdAccount(int version, Activity activity, String uid, String prefix, String number, String password,
                                        String passwordConfirm, String code, int type, String email, IApiListener<UGUser> listener) {
        // Both password fields are sent as given, and a null field such as email is left out of
        // the body.
        post("user/createLmdAccount", params("uid", uid, "prefix", prefix, "number", number, "password", password,
                "passwordConfirm", passwordConfirm, "code", code, "type", type, "email", email), USER, listener);
    }

    public static void BindLmdAccountWithPhonePwd(int version, Activity activity, String uid, String prefix, String number, String password, int type, IApiListener<UGUser> listener) {
        post("user/bindLmdWithPhonePwd", params("uid", uid, "prefix", prefix, "number", number, "password", password, "type", type), USER, listener);
    }

    public static void BindLmdAccountWithPhoneVef(int version, Activity activity, String uid, String prefix, String number, String code, int type, IApiListener<UGUser> listener) {
        post("user/bindLmdWithPhoneCode", params("uid", uid, "prefix", prefix, "number", number, "code", code, "type", type), USER, listener);
    }

    public static void BindLmdAccountWithEmailPwd(int version, Activity activity, String uid, String email, String password, int type, IApiListener<UGUser> listener) {
        post("user/bindLmdWithEmailPwd", params("uid", uid, "email", email, "password", password, "type", type), USER, listener);
    }

    public static void BindLmdAccountWithEmailVef(int version, Activity activity, String uid, String email, String code, int type, IApiListener<UGUser> listener) {
        post("user/bindLmdWithEmailCode", params("uid", uid, "email", email, "code", code, "type", type), USER, listener);
    }

    public static void LoginLmdAccountWithPhonePwd(int version, Activity activity, String uid, String prefix, String number, String password, int loginType, IApiListener<UGUser> listener) {
        post("user/loginLmdWithPhonePwd", params("uid", uid, "prefix", prefix, "number", number, "password", password, "loginType", loginType), USER, listener);
    }

    public static void LoginLmdAccountWithPhoneVef(int version, Activity activity, String uid, String prefix, String number, String code, int loginType, IApiListener<UGUser> listener) {
        post("user/loginLmdWithPhoneCode", params("uid", uid, "prefix", prefix, "number", number, "code", code, "loginType", loginType), USER, listener);
    }

    public static void LoginLmdAccountWithEmailPwd(int version, Activity activity, String uid, String email, String password, int loginType, IApiListener<UGUser> listener) {
        post("user/loginLmdWithEmailPwd", params("uid", uid, "email", email, "password", password, "loginType", loginType), USER, listener);
    }

    public static void LoginLmdAccountWithEmailVef(int version, Activity activity, String uid, String email, String code, int loginType, IApiListener<UGUser> listener) {
        post("user/loginLmdWithEmailCode", params("uid", uid, "email", email, "code", code, "loginType", loginType), USER, listener);
    }

    public static void VerifyLmdAccountEmail(int version, Activity activity, String uid, String email, String code, IApiListener<String> listener) {
        post("user/verifyEmail", params("uid", uid, "email", email, "code", code), TEXT, listener);
    }

    /**
     * type 1 looks the account up by phone, 2 by email.
     */
    public static void checkLmdAccountExist(int version, Activity activity, int type, String prefix, String number, String email, IApiListener<String> listener) {
        // The caller can pass null for the fields of the lookup it does not use, and params then
        // leaves them out.
        post("user/checkLmdAccount", params("type", type, "prefix", prefix, "number", number, "email", email), TEXT, listener);
    }

    public static void resetLmdPwdWithPhone(int version, Activity activity, String prefix, String number, String code, String password, String passwordConfirm, IApiListener<String> listener) {
        post("user/resetPwdWithPhone", params("prefix", prefix, "number", number, "code", code, "password", password, "passwordConfirm", passwordConfirm), TEXT, listener);
    }

    public static void resetLmdPwdWithEmail(int version, Activity activity, String email, String code, String password, String passwordConfirm, IApiListener<String> listener) {
        post("user/resetPwdWithEmail", params("email", email, "code", code, "password", password, "passwordConfirm", passwordConfirm), TEXT, listener);
    }

    public static void LogOff(Activity activity, String uid, IApiListener<UGUser> listener) {
        // Unlike CancelLogOff, the reply is read as a full user, so its data must be an object.
        post("user/logOff", params("uid", uid), USER, listener);
    }

    public static void CancelLogOff(Activity activity, String uid, IApiListener<String> listener) {
        post("user/cancelLogOff", params("uid", uid), TEXT, listener);
    }

    /**
     * flag 1 when the player was sent to the store.
     */
    public static void EvluateComment(Activity activity, String uid, int stars, int flag, String comment, IApiListener<String> listener) {
        post("user/comment", params("uid", uid, "stars", stars, "flag", flag, "comment", comment), TEXT, listener);
    }

    public static void GetAdjustEventList(int version, Activity activity, IApiListener<ArrayList> listener) {
        // Sends only the version, and the reply's data must be an array.
        post("user/adjustEvents", params("version", version), reply -> {
            JSONArray events = reply.getJSONArray("data");
            ArrayList<UGAdjustEventData> list = new ArrayList<>();
            // Every entry needs a string eventName and eventToken; one bad entry makes getString
            // throw and fails the whole list with -1, while an empty array gives an empty list and
            // onSuccess.
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                list.add(new UGAdjustEventData(event.getString("eventName"), event.getString("eventToken")));
            }
            // The raw ArrayList the listener receives holds UGAdjustEventData entries.
            return list;
        }, listener);
    }
}
