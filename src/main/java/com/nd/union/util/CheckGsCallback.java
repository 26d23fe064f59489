package com.nd.union.util;

/**
 * Tells whether Google Play services is available.
 */
public interface CheckGsCallback {
    void onResult(boolean hasService);
}
