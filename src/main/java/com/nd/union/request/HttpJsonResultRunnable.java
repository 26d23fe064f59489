/*
 * Delivers a postHttpJSON result on the UI thread. It copies only the message, not the result
 * code, and skips delivery when no callback was given, as happens with requestTestUrls.
 */
package com.nd.union.request;

class HttpJsonResultRunnable implements Runnable {
    final HttpJsonResultCallback outer;
    final int code;
    final String data;

    HttpJsonResultRunnable(HttpJsonResultCallback outer, int code, String data) {
        this.outer = outer;
        this.code = code;
        this.data = data;
    }

    public void run() {
        if (this.outer.callback != null) {
            this.outer.callback.setMessage(this.outer.getMessage());
            this.outer.callback.callback(this.code, this.data);
        }

    }
}
