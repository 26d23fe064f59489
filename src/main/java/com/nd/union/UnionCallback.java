/*
 * Abstract receiver of an operation's outcome: subclasses implement callback, and each instance
 * also carries a result code, a message and a channel flag that can be set and read back.
 */
package com.nd.union;

public abstract class UnionCallback<T> {

    /**
     * Stays false until setChannelCallback is called.
     */
    private boolean isChannelCallback = false;

    private int resultCode;

    private String message;

    public abstract void callback(int resultCode, T data);

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isChannelCallback() {
        return isChannelCallback;
    }

    public void setChannelCallback(boolean channelCallback) {
        isChannelCallback = channelCallback;
    }
}
