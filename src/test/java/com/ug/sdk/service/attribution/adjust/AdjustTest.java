/*
 * Checks what the SDK hands to the Adjust library by reading back Adjust's lists of tracked
 * events, ad revenues and session callback parameters after an init or a call. One test restarts
 * the process and checks that the distinct id parameter is the same both times. The other maps
 * game event names to tokens from the test server and checks that parameters, purchase income and
 * ad revenue are carried over.
 */
package com.ug.sdk.service.attribution.adjust;

import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustEvent;
import com.ug.sdk.SdkTestBase;
import com.ug.sdk.service.SDKManager;

import org.junit.Before;
import org.junit.Test;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class AdjustTest extends SdkTestBase {

    private static final String ID = "ta_distinct_id";

    @Before
    public void clearAdjust() {
        // These Adjust lists outlive a single test, so they are emptied first; otherwise an
        // earlier test's entries would shift indexes such as tracked.get(0).
        Adjust.getTrackedEvents().clear();
        Adjust.getTrackedAdRevenues().clear();
        Adjust.getSessionCallbackParameters().clear();
    }

    @Test
    public void keepsOneDistinctIdAcrossStarts() throws Exception {
        freshStart();
        SDKManager.getInstance().init(activity);
        String id = Adjust.getSessionCallbackParameters().get(ID);
        assertNotNull(id);
        // Cleared so that the check below can only pass if the second init sets the id again, with
        // the same value as before.
        Adjust.getSessionCallbackParameters().clear();
        freshStart();
        SDKManager.getInstance().init(activity);
        assertEquals(id, Adjust.getSessionCallbackParameters().get(ID));
    }

    @Test
    public void tracksServerTokensWithParametersAndRevenue() throws Exception {
        server.putAdjustEvent("Pay_Complete", "tok_pay");
        server.putAdjustEvent("Level_Up", "tok_level");
        freshStart();
        SDKManager.getInstance().init(activity);
        List<AdjustEvent> tracked = Adjust.getTrackedEvents();
        // Events are dropped until the list has come from the server.
        await(() -> {
            // Emptied on each try, so only the event from the final, successful try is left, which
            // the size check of 1 relies on.
            tracked.clear();
            SDKManager.getInstance().onEvent("Pay_Complete", "{\"pay\":\"Success\"}");
            return !tracked.isEmpty();
        });
        assertEquals(1, tracked.size());
        assertEquals("tok_pay", tracked.get(0).getEventToken());
        assertEquals(Collections.singletonMap("pay", "Success"), tracked.get(0).getCallbackParameters());

        Bundle bundle = new Bundle();
        bundle.putString("level", "7");
        // The first event sits at index 0, so this one must land at index 1; the revenue, currency
        // and order id are taken from the income JSON, the callback parameters from the bundle.
        AdjustSDK.getInstance().trackEvent("Level_Up", bundle,
                "{\"income\":{\"revenue\":4.99,\"currency\":\"USD\"},\"transactionID\":\"GPA.1\"}");
        AdjustEvent level = tracked.get(1);
        assertEquals("tok_level", level.getEventToken());
        assertEquals("7", level.getCallbackParameters().get("level"));
        assertEquals(4.99, level.getRevenue(), 1e-9);
        assertEquals("USD", level.getCurrency());
        assertEquals("GPA.1", level.getOrderId());

        // The amount is given in millionths and read back in units: 1500000.0 becomes 1.5.
        AdjustSDK.getInstance().addAdRevenue(1500000.0, "USD", "admob");
        AdjustAdRevenue ad = Adjust.getTrackedAdRevenues().get(0);
        assertEquals(1.5, ad.getRevenue(), 1e-9);
        assertEquals("USD", ad.getCurrency());
        assertEquals("admob", ad.getAdRevenueNetwork());
    }
}
