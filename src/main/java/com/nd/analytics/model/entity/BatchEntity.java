/*
 * Wraps a list of stored events as one record whose data is a JSONArray of each event's own
 * getData object, in list order.
 */
package com.nd.analytics.model.entity;

import android.content.Context;

import org.json.JSONArray;

import java.util.List;

/**
 * A batch of stored events, sent in one request.
 */
public class BatchEntity extends AnalyticsRecord {

    private List<BaseSingleEntity> entities;

    public void setEntities(Context context, List<BaseSingleEntity> entities) {
        this.entities = entities;
    }

    public List<BaseSingleEntity> getEntities() {
        return entities;
    }

    public boolean isEmpty() {
        return entities == null || entities.isEmpty();
    }

    @Override
    public JSONArray getData() {
        JSONArray array = new JSONArray();
        // A null list throws NullPointerException here; isEmpty covers both null and empty, so
        // check it before building the request.
        for (BaseSingleEntity entity : entities) {
            array.put(entity.getData());
        }
        return array;
    }
}
