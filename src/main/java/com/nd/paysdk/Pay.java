/*
 * Public static entry point of the payment SDK: every call forwards to the PayCore singleton,
 * which owns the initialization state and the loaded pay implementation. Until initialization has
 * produced an implementation, isSupported, getChargeInfo, setPayEnvironment, onResume and
 * onActivityResult only log, returning false or null where they return a value. In that state
 * extraAction queues its request instead of running it.
 */
package com.nd.paysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nd.paysdk.core2.PayCore;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.utils.Tools;

public class Pay {

	/**
	 * 初始化sdk，使用前需要先初始化
	 * @param callback 初始化完成的回调
	 */
	public static void initSdk(Context context, CallBack callback) {
		// Passes null extras, so initialization runs with the debug flag off.
		Pay.initSdk(context, callback, null);
	}

	/**
	 * 初始化sdk，使用前需要先执行初始化
	 * @param callback 初始化完成的回调
	 */
	public static void initSdk(Context context, CallBack callback,
			Bundle extras) {
		PayCore.getInstance().init(context, callback, extras);
	}

	/**
	 * @param payCallback 支付的回调
	 */
	public static void doPay(Context context, String chargeJson,
			PayCallBack payCallback) {
		PayCore.getInstance().doPay(context, chargeJson, payCallback);
	}
	
	/**
	 * 释放资源
	 */
	public static void onDestroy() {
		// Releases the implementation but keeps it and the singleton in place, unlike destroy.
		PayCore.getInstance().onDestroyPay();
	}

	public static boolean isSupported(Context context, String payType) {
		return PayCore.getInstance().isSupported(context, payType);
	}
	
	public static ChargeInfo getChargeInfo() {
		return PayCore.getInstance().getChargeInfo();
	}
	
	public static void onResume(Activity activity) {
		PayCore.getInstance().onResume(activity);
	}
	
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent){
		PayCore.getInstance().onActivityResult(activity, requestCode, resultCode, intent);
	}
	
	public static void setPayEnvironment(Context context, String channel, int environment) {
		PayCore.getInstance().setEnvironment(context, channel, environment);
	}
	
	/**
	 * SDK是否在运行
	 */
	public static boolean isInitialized(){
		return PayCore.getInstance().isReady();
	}
	
	/**
	 * 关闭SDK：释放SDK资源
	 */
	public static void destroy(){
		// Also drops the implementation and the singleton itself, so the next call here works on a
		// fresh PayCore with no implementation and no queued extra actions.
		PayCore.getInstance().destroy();
	}
	
	public static void closeReport() {
		
		Tools.closeReport();
	}
	
	public static void extraAction(Context context, Bundle extra, IExtraActionCallBack callback) {
		
		// Runs at once if initialization has finished; otherwise it is queued until it has.
		PayCore.getInstance().extraAction(context, extra, callback);
	}
	
	/**
	 * 获取SDK版本号
	 */
	public static String getSdkVersion() {
		
		return "";
	}
}
