/*
 * A result code and a text; DeviceUtils answers 0 or -2.
 */
package com.nd.union.util;

public interface IUnionCallback {
    void onResult(int code, String msg);
}
