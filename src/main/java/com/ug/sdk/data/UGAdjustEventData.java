package com.ug.sdk.data;

/**
 * One entry of the server's Adjust event list: the SDK's event name and Adjust's token for it.
 */
public class UGAdjustEventData {

    private final String eventName;
    private final String eventToken;

    public UGAdjustEventData(String eventName, String eventToken) {
        this.eventName = eventName;
        this.eventToken = eventToken;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventToken() {
        return eventToken;
    }
}
