/*
 * Plain holder whose fields are public and mutable. Each getter returns its field unchanged, so a
 * key that was never set reads as null.
 */
package com.nd.union;

/**
 * Keys of the attribution and analytics services that the game can hand to onAppCreate.
 */
public class UnionConfig {
    public String appsflyerKey;
    public String appsflyerUserId;
    public String adjustAppToken;
    public String ndAnaAppId;
    public String ndAnaAppKey;
    public String ndAnaChannel;
    public String ndAnaAdChannel;

    public String getAppsflyerKey() {
        return appsflyerKey;
    }

    public String getAppsflyerUserId() {
        return appsflyerUserId;
    }

    public String getAdjustAppToken() {
        return adjustAppToken;
    }

    public String getNdAnaAppId() {
        return ndAnaAppId;
    }

    public String getNdAnaAppKey() {
        return ndAnaAppKey;
    }

    public String getNdAnaChannel() {
        return ndAnaChannel;
    }

    public String getNdAnaAdChannel() {
        return ndAnaAdChannel;
    }
}
