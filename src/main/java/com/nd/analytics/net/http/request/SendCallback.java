package com.nd.analytics.net.http.request;

/**
 * One request for the send strategy: where it goes, what it carries, and who hears the answer.
 */
public abstract class SendCallback {

    private UploadCallback callback;

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    public UploadCallback getCallback() {
        return callback;
    }

    public abstract String getUrl();

    public abstract byte[] getBody();
}
