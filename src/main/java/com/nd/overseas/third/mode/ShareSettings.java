package com.nd.overseas.third.mode;

/**
 * One share target of the third config: the share code and the class that shares.
 */
public class ShareSettings {

    private int share;
    private String className;

    public int getShare() {
        return share;
    }

    public String getClassName() {
        return className;
    }
}
