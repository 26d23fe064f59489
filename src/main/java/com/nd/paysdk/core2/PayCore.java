/*
 * Lazily created singleton behind the Pay facade; it owns the pay implementation (payImpl) and a
 * queue of extra actions requested too early. Initialization runs on a background thread through
 * InitTask and InitCallback, which sets payImpl and drains the queue. doPay either pays at once,
 * when the SDK library is already loaded, or first starts initialization with a PayInitCallback
 * that resumes the payment. Both routes end in payWithImpl or failPayInit. Most other methods act
 * only when isReady is true, and otherwise log and return a default.
 */
package com.nd.paysdk.core2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.nd.paysdk.CallBack;
import com.nd.paysdk.IExtraActionCallBack;
import com.nd.paysdk.IPay;
import com.nd.paysdk.PayCallBack;
import com.nd.paysdk.PaySdkCore;
import com.nd.paysdk.log.Logger;
import com.nd.paysdk.model.ChargeData;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.ErrorCode;
import com.nd.paysdk.model.PayState;
import com.nd.paysdk.r.Res;
import com.nd.paysdk.utils.ThreadUtils;
import com.nd.paysdk.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class PayCore {
	
	private static PayCore instance;
	IPay payImpl;
	List<ExtraAction> pendingExtras;
	
	/**
	 * Double-checked creation under the class lock; destroy sets instance back to null, so a later
	 * call builds a new PayCore.
	 */
	public static PayCore getInstance() {
		if (null == instance) {
			synchronized (PayCore.class) {
				if (null == instance) {
					instance = new PayCore();
				}
			}
		}
		return instance;
	}
	
	public final void init(Context context, CallBack callback, Bundle extras) {
		
		Res.init(context);
		// Returns before initialization finishes; the result arrives later through InitCallback.
		ThreadUtils.runOnSubThread(new InitTask(this, context, extras, callback));
	}

	public final void doPay(Context context, String chargeJson,
			final PayCallBack payCallback) {
		// Every outcome is reported through payCallback, so a missing one is rejected with an
		// unchecked exception before any work starts.
		if (payCallback == null) {
			throw new RuntimeException("pay callback should not be null!");
		}
		if (PaySdkCore.isLoaded()) {
			// Creates the implementation lazily when the library is loaded but this instance has
			// none yet, as for a PayCore built after destroy.
			if (null == payImpl) {
				payImpl = PaySdkCore.createPayImpl(context);
			}
			if (payImpl != null) {
				payWithImpl(context, chargeJson, payCallback);
			} else {
				failPayInit(context, chargeJson, payCallback);
			}
		} else {
			// Not loaded yet: initialization runs first, and PayInitCallback then continues with
			// payWithImpl or failPayInit.
			init(context, new PayInitCallback(this, context, chargeJson, payCallback), null);
		}
	}
	
	public final boolean isReady() {
		
		return PaySdkCore.isLoaded() && payImpl != null;
	}
	
	/**
	 * 关闭SDK：释放SDK资源
	 */
	public final void destroy(){
		if (isReady()) {
			payImpl.onDestroy();
			Logger.d("");
		}
		payImpl = null;
		// With instance cleared, the next getInstance returns a new PayCore with no implementation
		// and no queue.
		instance = null;
	}
	
	public final void onDestroyPay() {
		
		// Unlike destroy, payImpl stays set, so later calls still reach it.
		if (isReady()) {
			payImpl.onDestroy();
			Logger.d("");
		}
	}

	public final boolean isSupported(Context context, String payType) {
		if (isReady()) {
			return payImpl.isSupported(context, payType);			
		} else {
			Logger.e("sdk init failed");
			return false;
		}
	}

	public final void setEnvironment(Context context, String channel, int environment) {
		if (isReady()) {
			payImpl.setPayEnvironment(context, channel, environment);
		} else {
			Logger.e("sdk init failed");
		}
	}

	public final ChargeInfo getChargeInfo() {
		if (isReady()) {
			return payImpl.getChargeInfo();
		} else {
			Logger.e("sdk init failed");
			return null;
		}
	}

	public final void onResume(Activity activity) {
		if (isReady()) {
			payImpl.onResume(activity);
		} else {
			Logger.e("sdk init failed");
		}
	}
	
	public final void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
		if (isReady()) {
			payImpl.onActivityResult(activity, requestCode, resultCode, intent);
		} else {
			Logger.e("sdk init failed");
		}
	}

	public final boolean checkSign(String msg, String sign, boolean useBase64) {
		if (PaySdkCore.isLoaded() && payImpl != null) {
			return payImpl.checkSign(msg, sign, useBase64);
		} else {
			Logger.e("sdk init failed");
			return false;
		}
	}
	
	public final boolean handleWxResponse(Activity activity) {
		if (PaySdkCore.isLoaded() && payImpl != null) {
			return payImpl.handleWxResponseIntent(activity);
		}
		return false;
	}
	
	final void payWithImpl(Context context, String chargeJson, final PayCallBack payCallback) {
		Log.d("", "chargeDataStr=" + chargeJson);
		// A parse failure leaves chargeData null, which is handled the same as a null parse
		// result.
		ChargeData chargeData = null;
		try {
			Gson gson = new Gson();
			java.lang.reflect.Type dataType = new ChargeDataType(this).getType();
			chargeData = gson.fromJson(chargeJson, dataType);
		} catch (Exception e) {
			Log.e("", "");
			e.printStackTrace();
		}
		String chargeMsg = null;
		if (chargeData != null) {
			// Valid data: log event "51" with the order number and channel, then pay. The result
			// comes back through PayResultCallback, which forwards it and logs "52".
			if (chargeData.valid()) {
				Tools.uploadLog(context.getApplicationContext(), "51", chargeData.getChargeInfo().getOrderNo(), 
						chargeData.getChargeInfo().getChannel(), chargeJson, "1",
						"", "");
				payImpl.doPay(context, chargeData, new PayResultCallback(this, payCallback, context, chargeJson));
				return;
			} else {
				chargeMsg = chargeData.getMsg();
			}
		}
		// Message precedence: the charge data's own msg when it parsed but is invalid, otherwise
		// the invalid-data resource string; unparseable JSON, for example, gets the resource
		// string.
		if (TextUtils.isEmpty(chargeMsg)) {
			chargeMsg = context.getApplicationContext().getString(Res.string.nd_pay_charge_data_invalid);
		}
		// The caller hears of the failure before the "52" log with pay tag "0" is sent.
		payCallback.onComplete(null, PayState.Fail, -1, chargeMsg);
		Tools.uploadLog(context.getApplicationContext(), "52", "empty charge info", "empty charge info", chargeJson, "0",
				chargeMsg, "");
	}
	
	final void failPayInit(Context context, String chargeJson, PayCallBack payCallback) {
		
		final String error = context.getApplicationContext().getString(
				Res.string.nd_error_sdk_init_failed);
		Logger.e(error);
		ChargeData chargeData = null;
		try {
			Gson gson = new Gson();
			java.lang.reflect.Type dataType = new ChargeDataErrorType(this).getType();
			chargeData = gson.fromJson(chargeJson, dataType);
		} catch (Exception e) {
			// unparseable charge data is reported without order info
		}
		// A parsed object without charge info also leaves the order number and channel as empty
		// strings.
		ChargeInfo chargeInfo = chargeData == null ? null : chargeData.getChargeInfo();
		String orderNo = "";
		String channel = "";
		if (chargeInfo != null) {
			orderNo = chargeInfo.getOrderNo();
			channel = chargeInfo.getChannel();
		}
		Tools.uploadLog(context.getApplicationContext(), "52", orderNo, channel, chargeJson, "0",
				error, "");
		// Unlike the payWithImpl failure, which reports -1, this reports
		// ErrorCode.PAY_SDK_INIT_FAILED.
		payCallback.onComplete(null, PayState.Fail, ErrorCode.PAY_SDK_INIT_FAILED, error);
	}
	
	public final void extraAction(Context context, Bundle extra, IExtraActionCallBack callback) {
		String action = "";
		if (extra != null) {
			// The action name is read only for the debug log line.
			action = extra.getString("action");
		}
		Log.d("extraAction", "innerPay=" + payImpl + "," +
				"extraAction->action=" + action);
		// Reads the field once, so the null check and the call see the same implementation.
		IPay impl = payImpl;
		if (impl != null) {
			impl.extraAction(context, extra, callback);
		} else {
			// queued until the SDK has finished initializing; once it has, the action runs at once
			synchronized (ExtraAction.class) {
				// Re-checked under the lock because InitCallback may have set payImpl and drained
				// the queue after the unlocked read, and an action queued then would never be
				// replayed.
				if (payImpl != null) {
					payImpl.extraAction(context, extra, callback);
					return;
				}
				// The queue is created on first use, so it stays null if nothing is ever queued.
				if (pendingExtras == null) {
					pendingExtras = new ArrayList<ExtraAction>();
				}
				ExtraAction extraAction = new ExtraAction(this);
				extraAction.setBundle(extra);
				extraAction.setCallback(callback);
				pendingExtras.add(extraAction);
			}
		}
	}
}
