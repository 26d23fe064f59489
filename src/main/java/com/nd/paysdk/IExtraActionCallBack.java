/*
 * Receives the result Bundle of an IPay or IPayment extraAction.
 */
package com.nd.paysdk;

import android.os.Bundle;

/**
 * 扩展操作的结果回调
 */
public interface IExtraActionCallBack {
	void onResult(Bundle result);
}
