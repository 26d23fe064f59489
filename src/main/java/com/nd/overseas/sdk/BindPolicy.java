package com.nd.overseas.sdk;

/**
 * Whether binding a platform is suggested to the player with an alert.
 */
public enum BindPolicy {
    ALERT,
    NONE
}
