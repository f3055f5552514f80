/*
 * Tests the common utilities under Robolectric. It covers DeviceUtils' id, model, MAC and screen
 * size, ScreenUtil's scale factors in portrait and landscape, ResourceUtils' lookup by
 * "R.type.name" strings and its tips, and RegulationUtil's email and phone checks.
 */
package com.ug.sdk.common.utils;

import android.app.Application;
import android.provider.Settings;

import com.ug.sdk.SdkTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UtilsTest extends SdkTestBase {

    @Test
    public void deviceIdFollowsSerialThenAndroidId() {
        // SdkTestBase gives each test a random serial; fixed values here show that the same serial
        // gives the same id and a new serial a new id.
        ShadowBuild.setSerial("serial-a");
        String id = DeviceUtils.getDeviceID(activity);
        assertEquals(id, DeviceUtils.getDeviceID(activity));
        ShadowBuild.setSerial("serial-b");
        assertNotEquals(id, DeviceUtils.getDeviceID(activity));

        // Robolectric's Build.getSerial never throws SecurityException; a serial it cannot give
        // (null) takes the same catch, which falls back to ANDROID_ID.
        ShadowBuild.setSerial(null);
        // With no serial, the id must follow ANDROID_ID: the same value gives the same id, and a
        // changed value a different one.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "aid-1");
        String byAndroidId = DeviceUtils.getDeviceID(activity);
        assertEquals(byAndroidId, DeviceUtils.getDeviceID(activity));
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "aid-2");
        assertNotEquals(byAndroidId, DeviceUtils.getDeviceID(activity));

        ShadowBuild.setModel("Pixel 9");
        assertEquals("Pixel 9", DeviceUtils.getModel(activity));
        // The MAC address is expected as the fixed text "un_support" rather than a real address.
        assertEquals("un_support", DeviceUtils.getMacAddress(activity));
        // 360x640 dp at xxhdpi (3x) is 1080x1920 pixels, which getScreenDpi reports as
        // "widthxheight".
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-port-xxhdpi");
        assertEquals("1080x1920", DeviceUtils.getScreenDpi(activity));
    }

    @Test
    public void screenScaleOnPortraitAndLandscape() {
        Application app = RuntimeEnvironment.getApplication();
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-port-xxhdpi");   // 1080x1920
        // For the 1080-pixel short side, the expected values are 1080/385 (about 2.805) and, with
        // true, 1080/360 = 3.0. Landscape 2340x1080 expects 1080/361 and 1080/360. The 4:3
        // landscape screen instead expects 1920/640 = 3.0 with true.
        assertEquals(1080f / 385, ScreenUtil.getSize(app), 1e-4);
        assertEquals(3.0f, ScreenUtil.getSize(app, true), 1e-4);
        assertTrue(ScreenUtil.isVertical(app));
        assertFalse(ScreenUtil.getCurOriLand(app));

        RuntimeEnvironment.setQualifiers("w780dp-h360dp-land-xxhdpi");   // 2340x1080, wider than 16:9
        assertEquals(1080f / 361, ScreenUtil.getSize(app), 1e-4);
        assertEquals(1080f / 360, ScreenUtil.getSize(app, true), 1e-4);
        assertFalse(ScreenUtil.isVertical(app));
        assertTrue(ScreenUtil.getCurOriLand(app));

        RuntimeEnvironment.setQualifiers("w640dp-h480dp-land-xxhdpi");   // 1920x1440, 4:3
        assertEquals(1920f / 640, ScreenUtil.getSize(app, true), 1e-4);
    }

    @Test
    public void resourcesByNameAndTips() {
        // Lookups need the full "R.string.name" form. An unknown name, or a name without the
        // prefix, gives "", and an unknown drawable gives null.
        assertEquals("Please log in first.", ResourceUtils.getString(activity, "R.string.ug_10650"));
        assertNotNull(ResourceUtils.getDrawable(activity, "R.drawable.ug_btn_chengse"));
        assertEquals("", ResourceUtils.getString(activity, "R.string.ug_no_such"));
        assertEquals("", ResourceUtils.getString(activity, "ug_10650"));
        assertNull(ResourceUtils.getDrawable(activity, "R.drawable.ug_no_such"));

        // showTip accepts a resource name or plain text. A name is shown as its string, and plain
        // text is shown as given.
        ResourceUtils.showTip(activity, "R.string.ug_10650");
        assertEquals("Please log in first.", ShadowToast.getTextOfLatestToast());
        ResourceUtils.showTip(activity, "Saved.");
        assertEquals("Saved.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emailAndPhoneChecks() {
        // Plus tags and subdomains pass the email check. Empty, null, a domain without a dot, a
        // space, or an empty local part fail. For phones, a ten-digit number starting with 0
        // passes, while dashes, a +country prefix, or too few digits fail.
        assertTrue(RegulationUtil.checkEmailRealse("ann.lee+ug@mail.example.com"));
        assertTrue(RegulationUtil.checkPhoneRealse("0912345678"));
        for (String bad : new String[]{"", null, "ann@example", "ann lee@example.com", "@example.com"}) {
            assertFalse(bad, RegulationUtil.checkEmailRealse(bad));
        }
        for (String bad : new String[]{"", null, "12345", "0912-345-678", "+886912345678"}) {
            assertFalse(bad, RegulationUtil.checkPhoneRealse(bad));
        }
    }
}
