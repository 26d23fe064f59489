package com.nd.analytics.common.utils;

/**
 * The clock of the SDK: record times, page durations and request timestamps, in milliseconds.
 */
public class TimeUtils {

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
