package com.nd.browser.logic;

/**
 * Takes a callback name and delivers a string result to the given LogicCallBack.
 */
public interface LogicHandler {
    void handler(String callBackName, LogicCallBack callBack);
}
