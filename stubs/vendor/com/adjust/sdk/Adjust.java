// Stand-in for the Adjust SDK's Adjust entry point (an ad-attribution service): instead of sending,
// it logs and keeps what it would send, readable through the getters below.
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Adjust {
    private static final String TAG = "Adjust";

    private static AdjustConfig config;
    private static final List<AdjustEvent> trackedEvents = new ArrayList<>();
    private static final List<AdjustAdRevenue> trackedAdRevenues = new ArrayList<>();
    private static final Map<String, String> sessionCallbackParameters = new LinkedHashMap<>();

    private Adjust() {
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.d(TAG, "start, app token " + adjustConfig.getAppToken() + ", environment " + adjustConfig.getEnvironment());
    }

    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
        Log.d(TAG, "send " + event);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        trackedAdRevenues.add(adRevenue);
        Log.d(TAG, "send " + adRevenue);
    }

    public static void addSessionCallbackParameter(String key, String value) {
        sessionCallbackParameters.put(key, value);
        Log.d(TAG, "session callback parameter " + key + "=" + value);
    }

    public static void onPause() {
        Log.d(TAG, "pause");
    }

    public static void onResume() {
        Log.d(TAG, "resume");
    }

    /** The config given to onCreate, null before it. */
    public static AdjustConfig getConfig() {
        return config;
    }

    /** Events sent so far, oldest first (a live list: tests may clear it). */
    public static List<AdjustEvent> getTrackedEvents() {
        return trackedEvents;
    }

    /** Ad revenues sent so far, oldest first (a live list: tests may clear it). */
    public static List<AdjustAdRevenue> getTrackedAdRevenues() {
        return trackedAdRevenues;
    }

    public static Map<String, String> getSessionCallbackParameters() {
        return sessionCallbackParameters;
    }
}
