package com.ug.sdk.api.impl;

import com.ug.sdk.SdkTestBase;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.utils.DeviceUtils;
import com.ug.sdk.common.utils.GUtils;
import com.ug.sdk.data.UGUser;

import org.junit.Test;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class UserApiTest extends SdkTestBase {

    /** The user of one call, or "code:msg" of its failure. */
    private static Object call(Consumer<IApiListener<UGUser>> request) {
        // The listener stores either the user or a "code:msg" string, so a non-null value means an
        // answer came. await runs the main looper for up to about 400 rounds and then fails with
        // "timed out".
        AtomicReference<Object> result = new AtomicReference<>();
        request.accept(new IApiListener<UGUser>() {
            @Override
            public void onSuccess(UGUser data) {
                result.set(data);
            }

            @Override
            public void onFailed(int code, String msg) {
                result.set(code + ":" + msg);
            }
        });
        await(() -> result.get() != null);
        return result.get();
    }

    private UGUser visitor() {
        // Login type 1 uses the device's temp uid and device id. The last assertion of the next
        // test checks that a second login on the same device returns the same uid.
        return (UGUser) call(l -> UserApi.platformLogin(1, GUtils.getTempUID(activity), null, null,
                DeviceUtils.getDeviceID(activity), l));
    }

    @Test
    public void platformLoginGivesFilledUser() {
        UGUser user = visitor();
        assertFalse(user.getUid().isEmpty());
        assertFalse(user.getToken().isEmpty());
        assertEquals("", user.getEmail());
        assertEquals(1, user.getAccountType());
        assertEquals(Integer.valueOf(0), user.getLogOff());
        assertFalse(user.isBind());
        assertEquals(user.getUid(), visitor().getUid());
    }

    @Test
    public void refusalsReachOnFailed() throws Exception {
        UGUser user = visitor();
        // Appending "x" spoils the token, and the server refuses with code 10301. A later login
        // with the right token succeeds and gets a new token.
        Object wrong = call(l -> UserApi.tokenLogin(user.getUid(), user.getToken() + "x", l));
        assertTrue(String.valueOf(wrong), String.valueOf(wrong).startsWith("10301:"));
        UGUser again = (UGUser) call(l -> UserApi.tokenLogin(user.getUid(), user.getToken(), l));
        assertNotEquals(user.getToken(), again.getToken());

        int port;
        // The socket closes when the try block ends, so the port is free and nothing listens on
        // it. The login then fails before reaching any server and reports a code of -1.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        // The server URL is changed in GlobalConfig's properties through reflection. It is
        // restored in finally, so a failed assertion still leaves the original URL in place.
        Field field = GlobalConfig.class.getDeclaredField("config");
        field.setAccessible(true);
        Properties config = (Properties) field.get(GlobalConfig.getInstance());
        String url = config.getProperty("ug.sdk.server.url");
        config.setProperty("ug.sdk.server.url", "http://127.0.0.1:" + port);
        try {
            Object unreachable = call(l -> UserApi.tokenLogin(again.getUid(), again.getToken(), l));
            assertTrue(String.valueOf(unreachable), String.valueOf(unreachable).startsWith("-1:"));
        } finally {
            config.setProperty("ug.sdk.server.url", url);
        }
    }
}
