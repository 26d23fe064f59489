/*
 * Builds a login event: the base task takes the session id and extra, then the entity takes the
 * user id as its target and the category.
 */
package com.nd.analytics.upload;

import android.content.Context;

import com.nd.analytics.model.entity.LoginEntity;

/**
 * A login of a user.
 */
public class BasicEvent extends BaseUploadTask<LoginEntity> {

    public BasicEvent(Context pContext, String userId, String category, String sdkSessionId, String extra) {
        super(pContext, sdkSessionId, extra);
        entity.setTarget(userId);
        entity.setCategory(category);
    }

    @Override
    protected String getEventName() {
        return "login_user";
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
