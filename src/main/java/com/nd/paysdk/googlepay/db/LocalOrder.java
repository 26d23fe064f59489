/*
 * Holds one row of the orderinfo table as a plain mutable bean: order serials, purchase data and
 * signature, the check URL, a numeric pay state and extra info. LocalOrderStore fills it from
 * cursors and reads it when inserting. The appKey and publicKey columns have no fields here.
 */
package com.nd.paysdk.googlepay.db;

public final class LocalOrder {
    private String orderSerial;
    private String cooOrderSerial;
    private String purchaseData;
    private String purchaseSign;
    private String checkUrl;
    /**
     * queryPaid returns only rows whose payState is 1.
     */
    private int payState;
    /**
     * insert writes a null value here as an empty string.
     */
    private String extraInfo;

    public final String getOrderSerial() {
        return orderSerial;
    }

    public final void setOrderSerial(String orderSerial) {
        this.orderSerial = orderSerial;
    }

    public final String getCooOrderSerial() {
        return cooOrderSerial;
    }

    public final void setCooOrderSerial(String cooOrderSerial) {
        this.cooOrderSerial = cooOrderSerial;
    }

    public final String getPurchaseData() {
        return purchaseData;
    }

    public final void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public final String getPurchaseSign() {
        return purchaseSign;
    }

    public final void setPurchaseSign(String purchaseSign) {
        this.purchaseSign = purchaseSign;
    }

    public final String getCheckUrl() {
        return checkUrl;
    }

    public final void setCheckUrl(String checkUrl) {
        this.checkUrl = checkUrl;
    }

    public final int getPayState() {
        return payState;
    }

    public final void setPayState(int payState) {
        this.payState = payState;
    }

    public final String getExtraInfo() {
        return extraInfo;
    }

    public final void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
