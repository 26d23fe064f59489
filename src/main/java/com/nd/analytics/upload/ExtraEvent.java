package com.nd.analytics.upload;

import android.content.Context;

import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.model.entity.BaseSingleEntity;

/**
 * A heartbeat carrying the extra JSON. It is never stored: it goes up at once.
 */
public class ExtraEvent extends BaseUploadTask<BaseSingleEntity> {

    public ExtraEvent(Context pContext, String extra) {
        super(pContext, ConstantParam.externalSdkSessionId, extra);
    }

    @Override
    public void saveEntity() {
        uploadNow();
    }

    @Override
    protected String getEventName() {
        return "heart";
    }

    @Override
    public String getType() {
        return "heart";
    }

    @Override
    protected String getApiPath() {
        return "event";
    }
}
