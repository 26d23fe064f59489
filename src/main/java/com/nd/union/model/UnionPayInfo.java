package com.nd.union.model;

import java.io.Serializable;

/**
 * One purchase as the game asks for it; amount and price in the currency's whole units.
 */
public class UnionPayInfo implements Serializable {
    public String productId;
    public String productName;
    /**
     * Several products in one order (JSON), instead of productId.
     */
    public String productList;
    public String currency;
    public String description;
    public String orderId;
    public String region;
    public String roleId;
    public String serverId;
    public String zoneId;
    public String extra;
    public long count;
    public long amount;
    public long price;
}
