/*
 * Base for result callbacks: subclasses implement callback(code, content), and each instance also
 * carries an inner code, a result string and a destroy flag that destroy() sets and isDestroy()
 * reports; nothing here checks that flag.
 */
package com.nd.overseas.sdk;

public abstract class NdCallbackListener<T> {

    private boolean destroy = false;
    private String innerCode;
    private String mResult;

    public abstract void callback(int code, T content);

    public void destroy() {
        this.destroy = true;
    }

    public boolean isDestroy() {
        return destroy;
    }

    public String getInnerCode() {
        return innerCode;
    }

    public String getResult() {
        return mResult;
    }

    public void setInnerCode(String innerCode) {
        this.innerCode = innerCode;
    }

    public void setResult(String result) {
        this.mResult = result;
    }
}
