/*
 * Builds a registration event. The base task takes the session id and extra, and the entity takes
 * the user id, source and category.
 */
package com.nd.analytics.upload;

import android.content.Context;

import com.nd.analytics.model.entity.RegisterEntity;

/**
 * A registration of a user, with its source.
 */
public class LabeledEvent extends BaseUploadTask<RegisterEntity> {

    public LabeledEvent(Context pContext, String userId, String source, String sdkSessionId, String category, String extra) {
        super(pContext, sdkSessionId, extra);
        // The target is the user id; the source is kept apart from it.
        entity.setTarget(userId);
        entity.setSource(source);
        entity.setCategory(category);
    }

    @Override
    protected String getEventName() {
        return "reg_user";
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
