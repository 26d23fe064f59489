package com.nd.analytics.model.entity;

import org.json.JSONObject;

/**
 * A page view: the target is the page, begin and end times and the duration are in milliseconds.
 */
public class PageViewEntity extends BaseSingleEntity {

    private long endTime;
    private long duration;

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public JSONObject getData() {
        JSONObject data = super.getData();
        put(data, "end_time", endTime);
        put(data, "duration", duration);
        return data;
    }
}
