/*
 * Declares one success and one failure callback, each carrying a string.
 */
package com.nd.paysdk.googlepay.billing;

public interface StringCallback {
    void onFailure(String data);

    void onSuccess(String data);
}
