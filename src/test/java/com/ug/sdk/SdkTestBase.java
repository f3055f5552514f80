package com.ug.sdk;

import android.os.Looper;

import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.service.binding.IBindingResultListener;
import com.ug.sdk.service.binding.IUnBindingResultListener;
import com.ug.sdk.service.login.ILoginResultListener;
import com.ug.sdk.stub.UGServerStub;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts like a new process on a new device: the SDK's singletons are dropped, a host Activity is made
 * and SDKManager.init runs on it, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected static final UGServerStub server = UGServerStub.start();

    private static final String[] SINGLETONS = {
            "com.ug.sdk.service.SDKManager", "com.ug.sdk.store.UserStore", "com.ug.sdk.app.GlobalConfig",
            "com.ug.sdk.service.login.UGLoginManager", "com.ug.sdk.service.binding.UGBindingManager",
            "com.ug.sdk.service.pay.UGPayManager", "com.ug.sdk.service.share.UGShareManager",
            "com.ug.sdk.service.attribution.adjust.AdjustSDK", "com.ug.sdk.service.evaluate.EvaluateManager",
            "com.ug.sdk.UGPlatform"};

    protected TestHostActivity activity;
    private ActivityController<TestHostActivity> host;

    @Before
    public void startSdk() throws Exception {
        freshStart();
        // A device of its own for each test, so each starts with a new visitor account.
        ShadowBuild.setSerial(UUID.randomUUID().toString());
        host = Robolectric.buildActivity(TestHostActivity.class).setup();
        activity = host.get();
        SDKManager.getInstance().init(activity);
    }

    /**
     * The system re-creates the game's Activity, as on a rotation; its open dialogs come back
     * through their no-argument constructors.
     */
    protected void recreate() {
        activity = host.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A game whose ug_config.properties gives this value for the key. */
    protected static void configure(String key, String value) throws Exception {
        Field config = GlobalConfig.class.getDeclaredField("config");
        config.setAccessible(true);
        ((Properties) config.get(GlobalConfig.getInstance())).setProperty(key, value);
    }

    /**
     * Drops the singletons, as a new start of the game's process would.
     */
    protected static void freshStart() throws Exception {
        for (String name : SINGLETONS) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Runs the main looper until the condition holds (the server answers on worker threads).
     */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!condition.getAsBoolean()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** What a listener heard: the user (or data), or "code:msg" of the failure. */
    public static class Result implements ILoginResultListener, IBindingResultListener, IUnBindingResultListener,
            IApiListener<Object> {
        public final AtomicReference<Object> value = new AtomicReference<>();

        public void onLoginSuccess(UGUser user) { value.set(user); }
        public void onLoginFailed(int code, String msg) { value.set(code + ":" + msg); }
        public void onBindingSuccess(UGUser user) { value.set(user); }
        public void onBindingFailed(int type, int code, String msg) { value.set(code + ":" + msg); }
        public void onUnBindingSuccess(UGUser user) { value.set(user); }
        public void onUnBindingFailed(int type, int code, String msg) { value.set(code + ":" + msg); }
        public void onSuccess(Object data) { value.set(data); }
        public void onFailed(int code, String msg) { value.set(code + ":" + msg); }
    }

    public static Object run(Consumer<Result> call) {
        Result r = new Result();
        call.accept(r);
        await(() -> r.value.get() != null);
        return r.value.get();
    }

    /**
     * The result of one login through SDKManager: the user, or "code:msg" of the failure.
     */
    protected Object login(int loginType) {
        return run(r -> SDKManager.getInstance().login(activity, loginType, r));
    }

    protected UGUser visitorLogin() {
        return (UGUser) login(-1);
    }
}
