package com.nd.overseas.sdk;

/**
 * Marks a callback a game attaches to a LoginConfig to extend that platform's login. The SDK only
 * carries it.
 */
public interface ExtendLoginCallback {
}
