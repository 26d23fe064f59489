package com.nd.overseas.sdk;

/**
 * The first login screen. The config's "mainLoginType" is an index into values(), so the order
 * stays THIRD_LOGIN, ACCOUNT, REGISTER.
 */
public enum MainLoginType {
    THIRD_LOGIN,
    ACCOUNT,
    REGISTER
}
