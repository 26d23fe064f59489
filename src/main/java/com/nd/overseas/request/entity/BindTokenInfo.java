package com.nd.overseas.request.entity;

/**
 * A web page of the account server and the access cookie that opens it.
 */
public class BindTokenInfo {

    private String url;
    private String token;

    public BindTokenInfo(String url, String token) {
        this.url = url;
        this.token = token;
    }

    public String getUrl() {
        return url;
    }

    public String getToken() {
        return token;
    }
}
