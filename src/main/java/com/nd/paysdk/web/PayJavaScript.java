/*
 * Exposes a payment bridge to pages in a WebView under the interface name ndpaysdk. callPay takes
 * a Base64 charge credential and decodes it as UTF-8. It verifies the credential through PayCore
 * with the subclass's sign key and only then starts Pay.doPay. Every outcome, including early
 * failures, goes through the ScriptPayCallBack, which reports back to the page on the main thread
 * and then to onPayComplete. Subclasses supply getSignKey and may override onPayComplete.
 */
package com.nd.paysdk.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.nd.paysdk.Pay;
import com.nd.paysdk.PayCallBack;
import com.nd.paysdk.core2.PayCore;
import com.nd.paysdk.log.Logger;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;
import com.nd.paysdk.r.Res;

import java.nio.charset.Charset;

/**
 * 支付提供给网页的通信类
 */
public  abstract class PayJavaScript implements IJavaScript {

	public static final String JS_INTERFACE_OBJECT = "ndpaysdk";
	WebView webView;
	private Context context;
	/**
	 * Bound to the main looper because JavascriptInterface methods are called on a WebView
	 * background thread, while WebView.loadUrl for the result must run on the UI thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper());
	private boolean debugEnabled = false;
	protected PayCallBack payCallBack = new ScriptPayCallBack(this);

	public PayJavaScript(WebView webView){
		this.webView = webView;
		this.context = webView.getContext();
	}

	protected abstract String getSignKey();

	protected void setShowDebugLog(boolean debug){
		this.debugEnabled = debug;
	}

	/**
	 * 仅在开启调试日志时输出
	 */
	final void debugLog(String message){
		if(debugEnabled){
			Logger.d(message);
		}
	}
	
	/**
	 * 页面调用支付
	 * @param chargeData Base64编码后的支付凭证：注意：这里是支付凭证，不是支付参数...
	 */
	@JavascriptInterface
	public void callPay(final String chargeData) {
		debugLog("callPay->chargeData:" + chargeData);

		if(TextUtils.isEmpty(chargeData)){
			// A null or empty credential fails at once with code -1 and no ChargeInfo, before any
			// decoding.
			payCallBack.onComplete(null, PayState.Fail, -1, "支付凭证为空");
			return;
		}

		try{
			// Malformed Base64 throws IllegalArgumentException here and ends in the catch below
			// with the charge-data-invalid message.
			byte[] chargeDataOriginV = Base64.decode(chargeData, Base64.DEFAULT);
			String chargeDataOrigin = new String(chargeDataOriginV, Charset.forName("utf-8"));//将Base64解码后的字节数组转成字符串
			debugLog("callPay->chargeDataOrigin:" + chargeDataOrigin);

			if(checkSign(chargeDataOrigin)){//验签成功
				Pay.doPay(context, chargeDataOrigin, this.payCallBack);
			}else{//验签失败
				payCallBack.onComplete(null, PayState.Fail, -1, context.getApplicationContext().getString(Res.string.nd_pay_result_failed_sign_invalid));
			}
		}catch(Exception e){
			// Any exception from decoding, sign checking or starting the payment produces this
			// single failure result with code -1.
			payCallBack.onComplete(null, PayState.Fail, -1, context.getApplicationContext().getString(Res.string.nd_pay_charge_data_invalid));
			e.printStackTrace();
		}
	}

	/**
	 * 验签
	 */
	private boolean checkSign(String chargeDataOrigin){
		// The debug flag is passed through so the signature check follows the same logging setting
		// as debugLog.
		return PayCore.getInstance().checkSign(chargeDataOrigin, getSignKey(), debugEnabled);
	}
	
	
	
	@JavascriptInterface
	public String getSdkVersion(){
		return Pay.getSdkVersion();
	}

	/**
	 * Default does nothing; it runs on the UI thread after the page callback has been loaded.
	 */
	protected void onPayComplete(ChargeInfo chargeInfo, PayState state, int errCode, String errMsg){

	}

}
