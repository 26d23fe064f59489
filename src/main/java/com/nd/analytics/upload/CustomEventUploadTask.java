package com.nd.analytics.upload;

import android.content.Context;

import com.nd.analytics.model.entity.CustomEntity;

/**
 * 自定义事件上传任务
 */
public class CustomEventUploadTask extends  BaseUploadTask<CustomEntity> {

    /**
     * 初始化基本属性
     */
    public CustomEventUploadTask(Context pContext, String  pLabel, String pTarget, String sdkSessionId, String extend, String duration) {
        // super creates the entity and fills in the shared fields first.
        super(pContext, sdkSessionId, extend);
        // The callers fill these slots with the event code, its name and the category.
        entity.setTarget(pLabel);
        entity.setEventName(pTarget);
        entity.setCategory(duration);
    }

    @Override
    protected String getEventName() {
        return "advanced_event";
    }

    @Override
    public String getType() {
        return "event";
    }

    @Override
    protected String getApiPath() {
        // Key under which this event's data is placed in the request body.
        return "event";
    }
}
