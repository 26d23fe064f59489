package com.nd.overseas.request.entity;

/**
 * The password-protection page of the account and the access cookie that opens it.
 */
public class MiBaoInfo {

    private String accessCookie;
    private String url;

    public MiBaoInfo(String accessCookie, String url) {
        this.accessCookie = accessCookie;
        this.url = url;
    }

    public String getCookie() {
        return accessCookie;
    }

    public String getUrl() {
        return url;
    }
}
