package com.nd.overseas.third.share.entity;

/**
 * A share target with the class that shares to it.
 */
public class ShareConfig {

    private Share share;
    private String className;

    public void setShare(Share share) {
        this.share = share;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
