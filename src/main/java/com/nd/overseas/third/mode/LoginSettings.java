package com.nd.overseas.third.mode;

/**
 * One sign-in of the third config: the platform code, the class that signs in, and the app id the
 * platform gave the game.
 */
public class LoginSettings {

    private int platform;
    private String className;
    private String appId;

    public int getPlatform() {
        return platform;
    }

    public String getClassName() {
        return className;
    }

    public String getAppId() {
        return appId;
    }
}
