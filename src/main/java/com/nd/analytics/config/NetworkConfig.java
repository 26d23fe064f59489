/*
 * Holds the network timeouts, in milliseconds, both eight seconds.
 */
package com.nd.analytics.config;

public class NetworkConfig {
    public static int connectTimeout = 8 * 1000;
    public static int readTimeout = 8 * 1000;
}
