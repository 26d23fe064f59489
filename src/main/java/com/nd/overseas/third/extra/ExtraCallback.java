package com.nd.overseas.third.extra;

/**
 * The answer to an extra action; -1 when no handler takes it.
 */
public interface ExtraCallback {

    void onResult(int code, Object data);
}
