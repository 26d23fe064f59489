/*
 * Resumes a doPay that had to initialize first. On successful initialization it pays with the
 * stored charge JSON through payWithImpl; otherwise failPayInit reports the init failure to the
 * stored pay callback.
 */
package com.nd.paysdk.core2;

import android.content.Context;

import com.nd.paysdk.CallBack;
import com.nd.paysdk.PayCallBack;

final class PayInitCallback implements CallBack {
	final PayCore owner;
	final Context context;
	final String chargeJson;
	final PayCallBack payCallback;

	PayInitCallback(PayCore owner, Context context, String chargeJson, 
			PayCallBack payCallback) {
		this.owner = owner;
		this.context = context;
		this.chargeJson = chargeJson;
		this.payCallback = payCallback;
	}

	@Override
	public final void callback(boolean ret) {
		if (ret) {
			owner.payWithImpl(context, chargeJson, payCallback);
		} else {
			owner.failPayInit(context, chargeJson, payCallback);
		}
	}
}
