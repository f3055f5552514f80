package com.ug.sdk.data;

/**
 * The server's check of a completed purchase; check state 3 means unknown.
 */
public class UGOrderCompleteResult {

    private final int checkState;

    public UGOrderCompleteResult(int checkState) {
        this.checkState = checkState;
    }

    public int getCheckState() {
        return checkState;
    }
}
