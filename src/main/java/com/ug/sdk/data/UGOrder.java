package com.ug.sdk.data;

/**
 * An order the game asks to pay. productType 1 is a subscription; any other value an in-app
 * product. orderResult is what the server returned when it created the order.
 */
public class UGOrder {

    private String productID;
    private Integer productType = 0;
    private int payType;
    private UGOrderResult orderResult;

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public Integer getProductType() {
        return productType;
    }

    public void setProductType(Integer productType) {
        this.productType = productType;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public UGOrderResult getOrderResult() {
        return orderResult;
    }

    public void setOrderResult(UGOrderResult orderResult) {
        this.orderResult = orderResult;
    }
}
