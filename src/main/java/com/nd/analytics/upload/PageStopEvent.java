/*
 * Builds a page view whose end is the moment of construction. It stores the page as the target,
 * the given start, the end, the duration in milliseconds and the category.
 */
package com.nd.analytics.upload;

import android.content.Context;

import com.nd.analytics.common.utils.TimeUtils;
import com.nd.analytics.model.entity.PageViewEntity;

/**
 * A page view that ends now: the page, its start and how long it was shown.
 */
public class PageStopEvent extends BaseUploadTask<PageViewEntity> {

    public PageStopEvent(Context pContext, String pageName, long startMillis, String category, String sdkSessionId, String extra) {
        super(pContext, sdkSessionId, extra);
        long endMillis = TimeUtils.currentTimeMillis();
        entity.setTarget(pageName);
        entity.setBeginTime(startMillis);
        entity.setEndTime(endMillis);
        // For example, a start of 1000 and a current time of 4500 give a duration of 3500. A start
        // later than the current time gives a negative duration.
        entity.setDuration(endMillis - startMillis);
        entity.setCategory(category);
    }

    @Override
    protected String getEventName() {
        return "page_view";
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
