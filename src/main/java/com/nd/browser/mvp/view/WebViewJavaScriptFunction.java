/*
 * Declares one callback method that receives a String tag.
 */
package com.nd.browser.mvp.view;

/**
 * JSInterface function
 */
public interface WebViewJavaScriptFunction {
	void onJsFunctionCalled(String tag);
}
