/*
 * Holds the fields common to every single event and serializes them into a JSONObject. Subclasses
 * call super.getData() and add their own keys to the same object, so all kinds share one field
 * layout.
 */
package com.nd.analytics.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One event, a row of table_analytics. The event id (such as "page_view") tells its kind.
 */
public class BaseSingleEntity extends AnalyticsRecord {

    /**
     * Row id of the stored record; getData leaves it out, so it is not sent to the server.
     */
    private long recordId;
    private String eventId;
    private String appId;
    private String sessionId;
    private String identityCode;
    private String target;
    private long beginTime;
    private String category;
    private String extSid;
    private String extra;

    /**
     * Builds a new object on each call. String fields that are null are left out, while beginTime
     * is always written and is 0 when unset.
     */
    @Override
    public JSONObject getData() {
        JSONObject data = new JSONObject();
        put(data, "app_id", appId);
        put(data, "event_id", eventId);
        put(data, "session_id", sessionId);
        put(data, "identity_code", identityCode);
        put(data, "target", target);
        put(data, "begin_time", beginTime);
        put(data, "category", category);
        put(data, "ext_sid", extSid);
        put(data, "extra", extra);
        return data;
    }

    /**
     * Puts one field; a null value leaves the key out.
     */
    protected static void put(JSONObject data, String key, Object value) {
        // A JSONException is printed and only that key is skipped, so one bad field does not lose
        // the rest of the record.
        try {
            data.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /**
     * appId has no getter here and is read only through getData.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getIdentityCode() {
        return identityCode;
    }

    public void setIdentityCode(String identityCode) {
        this.identityCode = identityCode;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getExtSid() {
        return extSid;
    }

    public void setExtSid(String extSid) {
        this.extSid = extSid;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
