package com.ug.sdk.data;

/**
 * The server's order: its id and the product id the store knows.
 */
public class UGOrderResult {

    private final String orderID;
    private final String realProductID;

    public UGOrderResult(String orderID, String realProductID) {
        this.orderID = orderID;
        this.realProductID = realProductID;
    }

    public String getOrderID() {
        return orderID;
    }

    public String getRealProductID() {
        return realProductID;
    }
}
