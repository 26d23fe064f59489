/*
 * Holds the log tag string shared by the browser classes.
 */
package com.nd.browser.constant;

public class Constant {

    public static final String TAG = "nd_browser";
}
