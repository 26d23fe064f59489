/*
 * A registration event adds where the user registered, under "source", to the base event fields; a
 * null source leaves the key out.
 */
package com.nd.analytics.model.entity;

import org.json.JSONObject;

/**
 * A registration: the target is the user id.
 */
public class RegisterEntity extends BaseSingleEntity {

    private String source;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public JSONObject getData() {
        JSONObject data = super.getData();
        put(data, "source", source);
        return data;
    }
}
