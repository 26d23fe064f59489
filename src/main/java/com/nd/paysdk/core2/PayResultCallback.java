/*
 * Wraps the caller's PayCallBack for a single payment: it passes the result straight through, then
 * uploads a "52" log for the outcome together with the original charge JSON.
 */
package com.nd.paysdk.core2;

import android.content.Context;

import com.nd.paysdk.PayCallBack;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;
import com.nd.paysdk.utils.Tools;

final class PayResultCallback implements PayCallBack {
	final PayCore owner;
	final PayCallBack payCallback;
	final Context context;
	final String chargeJson;
	
	PayResultCallback(PayCore owner, PayCallBack payCallback, Context context, String chargeJson) {
		this.owner = owner;
		this.payCallback = payCallback;
		this.context = context;
		this.chargeJson = chargeJson;
	}

	@Override
	public final void onComplete(ChargeInfo payChargeInfo, PayState state,
			int responseCode, String info) {
		// The caller hears the result before the log upload starts.
		payCallback.onComplete(payChargeInfo, state, responseCode, info);
		String payTag = "0";
		String errorCode;
		// Pay tag is "1" only for Success; Cancel and every other state log "0".
		if (state == PayState.Success) {
			payTag = "1";
			errorCode = "";
		} else if (state == PayState.Cancel) {
			errorCode = "";
		} else {
			errorCode = "";
		}
		// When the implementation returns no charge info, the log uses placeholder text for the
		// order number and channel.
		if (payChargeInfo == null) {
			Tools.uploadLog(context.getApplicationContext(), "52", "empty charge info", "empty charge info", chargeJson, payTag,
					info, errorCode);
		} else 
			Tools.uploadLog(context.getApplicationContext(), "52", payChargeInfo.getOrderNo(), payChargeInfo.getChannel(), chargeJson, payTag,
					info, errorCode);
	}
}
