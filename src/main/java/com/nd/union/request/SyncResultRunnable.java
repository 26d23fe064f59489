/*
 * Delivers a postSync result on the UI thread and copies the server result code and message just
 * before the call; the wrapped callback must not be null.
 */
package com.nd.union.request;

class SyncResultRunnable implements Runnable {
    final SyncResultCallback outer;
    final int code;
    final String data;

    SyncResultRunnable(SyncResultCallback outer, int code, String data) {
        this.outer = outer;
        this.code = code;
        this.data = data;
    }

    public void run() {
        // These are read when the runnable runs, so they reflect what postSync set on the wrapper
        // before it called back.
        this.outer.callback.setResultCode(this.outer.getResultCode());
        this.outer.callback.setMessage(this.outer.getMessage());
        this.outer.callback.callback(this.code, this.data);
    }
}
