package com.nd.browser.logic;

/**
 * Takes the data of a JS bridge call and delivers a string result to the given LogicCallBack.
 */
public interface LogicHandler {
    void handler(String data, LogicCallBack callBack);
}
