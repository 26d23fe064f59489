package com.nd.overseas.internal;

/**
 * Settings the account server gives the SDK. agreementUrl is the web page of the account
 * agreement; without one the agreement is shown from the SDK's own text.
 */
public class ServerConfig {

    public String agreementUrl;
}
