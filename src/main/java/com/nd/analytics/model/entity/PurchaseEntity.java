/*
 * A purchase event adds the buyer's user id, purchase type and amount to the base event fields
 * sent to the server.
 */
package com.nd.analytics.model.entity;

import org.json.JSONObject;

/**
 * A purchase: the target is the order id.
 */
public class PurchaseEntity extends BaseSingleEntity {

    private String userId;
    private String purchaseType;
    /**
     * The amount is kept as text, so it goes into the JSON as a string such as "6.00", never as a
     * number, and is not parsed here.
     */
    private String amount;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(String purchaseType) {
        this.purchaseType = purchaseType;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    @Override
    public JSONObject getData() {
        JSONObject data = super.getData();
        put(data, "user_id", userId);
        put(data, "purchase_type", purchaseType);
        put(data, "amount", amount);
        return data;
    }
}
