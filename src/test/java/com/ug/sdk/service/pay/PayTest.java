/*
 * Tests the Google Play pay flow against the test server and a fake billing service: unpaid and
 * paid in-app purchases, subscriptions, refusals, reconnecting, currency lookup, recovery of
 * purchases left unfinished, and pending purchases. The game's listener records each callback as a
 * string, so tests wait on the list's size and compare its entries. Order states on the server
 * show whether an order was completed, and BillingTestSupport.owned() shows whether a purchase was
 * consumed or only acknowledged.
 */
package com.ug.sdk.service.pay;

import android.app.AlertDialog;
import android.os.Looper;

import com.android.billingclient.api.BillingService;
import com.android.billingclient.api.BillingTestSupport;
import com.android.billingclient.api.Purchase;
import com.ug.sdk.SdkTestBase;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.OrderApi;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.common.utils.DeviceUtils;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGOrderResult;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.pay.google.GBPay;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayTest extends SdkTestBase {

    /** What reached the game's listener, in order. */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        // The billing fake and GBPay.isCompleting are static and outlive a test, so both are
        // reset; otherwise an earlier test's purchases or flag would change this one.
        BillingTestSupport.reset();
        GBPay.isCompleting = false;
        SDKManager.getInstance().setListener(new SDKManager.ISDKListener() {
            @Override
            public void onPaySuccess(UGOrder order) {
                heard.add("ok:" + order.getOrderResult().getOrderID());
            }

            @Override
            public void onPayFailed(int code, String msg) {
                heard.add("fail:" + code + ":" + msg);
            }

            @Override
            public void onCurrencyCode(int code, String currency) {
                heard.add("currency:" + code + ":" + currency);
            }

            @Override
            public void onAccountChanged(UGUser user) {
            }
        });
    }

    private UGOrder pay(String productId, int productType, UGUser user) {
        // Product type 0 is in-app and 1 a subscription, matching the "inapp" and "subs" products
        // the tests add; the order is returned so the order id set on it by the flow can be read
        // later.
        UGOrder order = new UGOrder();
        order.setProductID(productId);
        order.setProductType(productType);
        UGPayManager.getInstance().pay(activity, order, user);
        return order;
    }

    private String tip(String name) {
        // Reads a tip string by resource name, e.g. "ug_10501", to compare with toasts and
        // dialogs.
        return ResourceUtils.getString(activity, "R.string." + name);
    }

    private String state(String orderID) throws Exception {
        return server.order(orderID).getString("state");
    }

    /** A server order made as the pay flow makes it; returns its id. */
    private String createOrder(UGUser user, String productId) {
        UGOrder order = new UGOrder();
        order.setProductID(productId);
        AtomicReference<String> id = new AtomicReference<>();
        // Makes a server order without going to the store; the answer comes in the background, so
        // the id is polled before returning.
        OrderApi.createOrder(1, activity, order, user.getUid(), DeviceUtils.getDeviceID(activity), "1",
                new IApiListener<UGOrderResult>() {
                    @Override
                    public void onSuccess(UGOrderResult result) {
                        id.set(result.getOrderID());
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        id.set("failed " + code);
                    }
                });
        await(() -> id.get() != null);
        return id.get();
    }

    @Test
    public void inAppPayUnpaidIsCanceledThenPaidCompletesConsumesAndTipsBinding() throws Exception {
        UGUser user = visitorLogin();
        BillingService.addProduct("gem", "inapp", "USD");
        // Before setPaid(true) the fake store leaves the purchase unpaid, which the game hears as
        // "fail:1:sdk pay canceled".
        pay("gem", 0, user);
        await(() -> !heard.isEmpty());
        assertEquals("fail:1:sdk pay canceled", heard.get(0));

        BillingTestSupport.setPaid(true);
        UGOrder order = pay("gem", 0, user);
        // ug_10501 is the toast shown when a pay is refused because another is running, as the
        // next test shows, so its absence means the first pay has ended.
        assertNotEquals(tip("ug_10501"), ShadowToast.getTextOfLatestToast());
        await(() -> heard.size() == 2);
        String orderID = order.getOrderResult().getOrderID();
        assertEquals("ok:" + orderID, heard.get(1));
        assertEquals("completed", state(orderID));
        // The in-app purchase is consumed, leaving nothing owned, and the flow then shows the
        // binding tip dialog for the visitor.
        assertTrue(BillingTestSupport.owned().isEmpty());
        activity.getFragmentManager().executePendingTransactions();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("CommonTipsDialog"));
    }

    @Test
    public void subscriptionIsAcknowledgedNotConsumed() throws Exception {
        UGUser user = visitorLogin();
        BillingService.addProduct("vip", "subs", "USD");
        BillingTestSupport.setPaid(true);
        UGOrder order = pay("vip", 1, user);
        await(() -> !heard.isEmpty());
        String orderID = order.getOrderResult().getOrderID();
        assertEquals("ok:" + orderID, heard.get(0));
        assertEquals("completed", state(orderID));
        // A subscription stays owned and is only acknowledged.
        List<Purchase> owned = BillingTestSupport.owned();
        assertEquals(1, owned.size());
        assertTrue(owned.get(0).isAcknowledged());
    }

    @Test
    public void secondPayIsRefusedAndServerRefusalsShowTheirTips() throws Exception {
        UGUser user = visitorLogin();
        BillingService.addProduct("gem", "inapp", "USD");
        pay("gem", 0, user);
        // Sent before the first pay has ended, so it is refused with the ug_10501 toast, gets no
        // order result and adds nothing to heard.
        UGOrder second = pay("gem", 0, user);
        assertEquals(tip("ug_10501"), ShadowToast.getTextOfLatestToast());
        await(() -> !heard.isEmpty());
        assertEquals(Collections.singletonList("fail:1:sdk pay canceled"), heard);
        assertNull(second.getOrderResult());

        // code 1: the server's own text
        UGUser stranger = new UGUser();
        stranger.setUid("no-such-uid");
        // The server refuses an unknown uid with code 1, and its text reaches both the game and
        // the toast unchanged.
        pay("gem", 0, stranger);
        await(() -> heard.size() == 2);
        assertEquals("fail:1:user not found", heard.get(1));
        assertEquals("user not found", ShadowToast.getTextOfLatestToast());

        // 850: no product
        pay("", 0, user);
        await(() -> heard.size() == 3);
        // Here the toast is the general ug_10502 tip rather than the server's text.
        assertEquals(tip("ug_10502"), ShadowToast.getTextOfLatestToast());

        // 851: the account is pending deletion
        AtomicReference<Object> loggedOff = new AtomicReference<>();
        UserApi.LogOff(activity, user.getUid(), new IApiListener<UGUser>() {
            @Override
            public void onSuccess(UGUser u) {
                loggedOff.set(u);
            }

            @Override
            public void onFailed(int code, String msg) {
                loggedOff.set(code);
            }
        });
        await(() -> loggedOff.get() != null);
        // Reset so the check below cannot pass on the ug_10502 toast left from the case above.
        ShadowToast.reset();
        pay("gem", 0, user);
        await(() -> heard.size() == 4);
        // For 851 the game still hears the server's text while the toast shows ug_10502.
        assertEquals("fail:1:account pending deletion", heard.get(3));
        assertEquals(tip("ug_10502"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payAfterTheConnectionClosedConnectsAndGoesOn() {
        UGUser user = visitorLogin();
        BillingService.addProduct("gem", "inapp", "USD");
        // onDestroy closes the billing connection; pay must connect again by itself, and the next
        // pay must not be refused as still running.
        UGPayManager.getInstance().onDestroy(activity);
        pay("gem", 0, user);
        await(() -> !heard.isEmpty());
        assertEquals("fail:1:sdk pay canceled", heard.get(0));
        pay("gem", 0, user);
        assertNotEquals(tip("ug_10501"), ShadowToast.getTextOfLatestToast());
        await(() -> heard.size() == 2);
    }

    @Test
    public void currencyCodeOfKnownAndUnknownProduct() {
        BillingService.addProduct("gem", "inapp", "EUR");
        // A known product reports 0 with its currency, an unknown one -1 with an empty currency;
        // the second call waits for the first, so their order in heard is fixed.
        UGPayManager.getInstance().getDetailCurrencyCode("gem");
        await(() -> heard.size() == 1);
        UGPayManager.getInstance().getDetailCurrencyCode("nothing");
        await(() -> heard.size() == 2);
        assertEquals(List.of("currency:0:EUR", "currency:-1:"), heard);
    }

    @Test
    public void leftPurchaseIsRecoveredOnlyAfterEnterGameWithoutTellingTheGame() throws Exception {
        UGUser user = visitorLogin();
        BillingService.addProduct("gem", "inapp", "USD");
        String orderID = createOrder(user, "gem");
        // Leaves a paid purchase in the store tagged with the server order id and "|inapp", as an
        // interrupted pay would.
        BillingTestSupport.leavePurchase("gem", Purchase.PurchaseState.PURCHASED, orderID + "|inapp");

        // Before onEnterGame the check must change nothing: the order stays created and the
        // purchase stays owned.
        UGPayManager.getInstance().checkFailedOrders(activity);
        shadowOf(Looper.getMainLooper()).idle();
        createOrder(user, "gem"); // one more server round trip, for a complete it might have sent
        assertEquals("created", state(orderID));
        assertEquals(1, BillingTestSupport.owned().size());

        // After onEnterGame the purchase is consumed and the order completed, yet heard receives
        // no "ok", so the game is not told.
        UGPayManager.getInstance().onEnterGame(activity);
        await(() -> BillingTestSupport.owned().isEmpty());
        assertEquals("completed", state(orderID));

        // nothing left: the check ends and the next pay reaches the store
        UGPayManager.getInstance().checkFailedOrders(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Were the check still running this pay would be refused; instead it reaches the store and
        // is canceled as unpaid.
        pay("gem", 0, user);
        await(() -> !heard.isEmpty());
        assertEquals(Collections.singletonList("fail:1:sdk pay canceled"), heard);
    }

    @Test
    public void pendingPurchaseFailsPayAndShowsNotice() {
        UGUser user = visitorLogin();
        BillingService.addProduct("gem", "inapp", "USD");
        // A pending purchase of the same product makes the pay fail with code 2 and the ug_10504
        // notice, and the purchase stays owned.
        BillingTestSupport.leavePurchase("gem", Purchase.PurchaseState.PENDING, "UG0|inapp");
        pay("gem", 0, user);
        await(() -> !heard.isEmpty());
        assertEquals("fail:2:sdk pay failed.", heard.get(0));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(tip("ug_10504"), shadowOf(notice).getMessage().toString());
        assertEquals(1, BillingTestSupport.owned().size());

        // The failed pay has been released, so the next one is not refused with ug_10501.
        pay("gem", 0, user);
        assertNotEquals(tip("ug_10501"), ShadowToast.getTextOfLatestToast());
        await(() -> heard.size() == 2);
    }
}
