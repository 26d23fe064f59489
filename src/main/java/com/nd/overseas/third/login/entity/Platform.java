package com.nd.overseas.third.login.entity;

/**
 * The ways to log in. The code goes to the server as ThirdPlatformType and comes back in its
 * lists; Facebook is 1.
 */
public enum Platform {
    ACCOUNT(99, "Account"),
    GUEST(0, "Guest"),
    GOOGLE(2, "Google"),
    FACEBOOK(1, "Facebook"),
    LINE(3, "LINE"),
    WE_CHAT(4, "WeChat"),
    INSTAGRAM(5, "Instagram"),
    VTC(6, "VTC"),
    GOOGLE_GAME(7, "Google Play Games"),
    VK(8, "VK");

    private final int code;
    private final String name;

    Platform(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * Null for a code no platform has.
     */
    public static Platform getPlatform(int code) {
        for (Platform platform : values()) {
            if (platform.code == code) {
                return platform;
            }
        }
        return null;
    }
}
