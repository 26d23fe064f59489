/*
 * Pairs a name with an AnalyticsRecord, both set once in the constructor and only read afterwards
 * through the getters.
 */
package com.nd.analytics.storage;

import com.nd.analytics.model.entity.AnalyticsRecord;

public class PendingEntity {

    private String name;
    private AnalyticsRecord entity;

    public PendingEntity(String pName, AnalyticsRecord entity) {
        name = pName;
        this.entity = entity;
    }

    public AnalyticsRecord getEntity() {
        return entity;
    }

    public String getName() {
        return name;
    }
}
