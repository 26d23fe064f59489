/*
 * Builds a purchase event. The base task takes the session id and extra, and the entity takes the
 * order, user, amount, purchase type and category. It is named in_app_purchase and sent to the
 * event path.
 */
package com.nd.analytics.upload;

import android.content.Context;

import com.nd.analytics.model.entity.PurchaseEntity;

/**
 * An in-app purchase: the order, the user, the amount and its type.
 */
public class FullEvent extends BaseUploadTask<PurchaseEntity> {

    public FullEvent(Context pContext, String userId, String orderId, String amount, String purchaseType,
                     String category, String sdkSessionId, String extra) {
        super(pContext, sdkSessionId, extra);
        // The target holds the order id; the user id is kept in its own field.
        entity.setTarget(orderId);
        entity.setUserId(userId);
        entity.setAmount(amount);
        entity.setPurchaseType(purchaseType);
        entity.setCategory(category);
    }

    @Override
    protected String getEventName() {
        return "in_app_purchase";
    }

    @Override
    public String getType() {
        return "event";
    }

    @Override
    protected String getApiPath() {
        return "event";
    }
}
