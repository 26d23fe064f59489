/*
 * Reports one payment's ChargeInfo, final PayState, error code and message.
 */
package com.nd.paysdk;

import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;

/**
 * 支付结果回调
 */
public interface PayCallBack {
	void onComplete(ChargeInfo chargeInfo, PayState payState, int errorCode, String msg);
}
