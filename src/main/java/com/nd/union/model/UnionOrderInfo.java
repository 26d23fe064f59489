package com.nd.union.model;

/**
 * An order as the union server created it.
 */
public class UnionOrderInfo {
    public String orderId;
    public String payNotifyUrl;
    public String productGear;
    public int itemType;
}
