/*
 * The calls made on the loaded core: start a charge that reports to a PayCallBack, forward
 * activity lifecycle and results, ask channel support, set the environment, verify signatures and
 * run extra actions that answer through IExtraActionCallBack.
 */
package com.nd.paysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nd.paysdk.model.ChargeData;
import com.nd.paysdk.model.ChargeInfo;

/**
 * The payment core behind PayCore, created by PaySdkCore.
 */
public interface IPay {
	void doPay(Context context, ChargeData chargeData, PayCallBack callback);

	void onDestroy();

	boolean isSupported(Context context, String channel);

	ChargeInfo getChargeInfo();

	void onResume(Activity activity);

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	boolean checkSign(String content, String sign, boolean debug);

	void setPayEnvironment(Context context, String channel, int environment);

	boolean handleWxResponseIntent(Activity activity);

	void extraAction(Context context, Bundle bundle, IExtraActionCallBack callBack);
}
