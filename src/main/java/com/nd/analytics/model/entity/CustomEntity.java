package com.nd.analytics.model.entity;

import org.json.JSONObject;

/**
 * A custom, standard or log event: its target is the event code, such as "sdk_start_session", and
 * it has a name.
 */
public class CustomEntity extends BaseSingleEntity {

    private String eventName;

    public String getEventCode() {
        return getTarget();
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public JSONObject getData() {
        JSONObject data = super.getData();
        put(data, "event_name", eventName);
        return data;
    }
}
