package com.nd.overseas.request.entity;

/**
 * An access token for a web page of the account server, the query to append to the page's url,
 * and the receipt of the activity the page belongs to (null when none).
 */
public class BindTokenResponse {

    private String token;
    private String query;
    private String activityReceipt;

    public BindTokenResponse(String token, String query, String activityReceipt) {
        this.token = token;
        this.query = query;
        this.activityReceipt = activityReceipt;
    }

    public String getToken() {
        return token;
    }

    public String getQuery() {
        return query;
    }

    public String getUrlParams() {
        return query;
    }

    public String getActivityReceipt() {
        return activityReceipt;
    }
}
