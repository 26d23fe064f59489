package com.nd.overseas.third.share.entity;

/**
 * Where to share. The code is the one the third config's share settings name.
 */
public enum Share {
    FACEBOOK(1);

    private final int code;

    Share(int code) {
        this.code = code;
    }

    /**
     * Null for a code no target has.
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
