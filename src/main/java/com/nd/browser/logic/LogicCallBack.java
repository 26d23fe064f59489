/*
 * Receives the string result that a LogicHandler delivers for one call.
 */
package com.nd.browser.logic;

public interface LogicCallBack {
    void onCallBack(String result);
}
