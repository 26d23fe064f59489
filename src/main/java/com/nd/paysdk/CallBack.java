/*
 * Receives PaySdkCore.init's outcome: true when the payment core class loaded.
 */
package com.nd.paysdk;

/**
 * 初始化结果回调
 */
public interface CallBack {
	void callback(boolean ret);
}
