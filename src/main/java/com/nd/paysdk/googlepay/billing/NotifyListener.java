/*
 * Gets the notify outcome: 1 or 0, reply or error text, order serial.
 */
package com.nd.paysdk.googlepay.billing;

public interface NotifyListener {
    void onResult(int i, String str, String str2);
}
