package com.nd.tool.share.model;

/**
 * The share platforms a game names by number, each with the class that shares to it.
 */
public enum Share {
    SYSTEM(0, "com.nd.tool.share.more.inner.SystemInternalShare"),
    SNAPCHAT(1, "com.nd.tool.share.more.SnapchatShare");

    private final int code;
    private final String className;

    Share(int code, String className) {
        this.code = code;
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    /**
     * null for a number that names no platform.
     */
    public static Share getShare(int code) {
        for (Share share : values()) {
            if (share.code == code) {
                return share;
            }
        }
        return null;
    }
}
