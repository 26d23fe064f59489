/*
 * Outcome of one share; NdShare passes -20007 to onError when no platform exists.
 */
package com.nd.tool.share;

public interface ShareCallback {
    void onSuccess();

    void onCancel();

    void onTerminate();

    void onError(int code);
}
