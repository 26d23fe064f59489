package com.nd.overseas.third.mode;

/**
 * One extra-action handler of the third config.
 */
public class ExtraConfig {

    private String className;

    public String getClassName() {
        return className;
    }
}
