package com.nd.paysdk.web;

/**
 * The methods a page may call on the JS object "ndpaysdk".
 */
public interface IJavaScript {
	void callPay(String chargeData);

	String getSdkVersion();
}
