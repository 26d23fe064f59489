/*
 * init resolves the core class through the application's class loader into a static field and
 * tells the CallBack whether it loaded; createPayImpl builds a fresh IPay from it on each call.
 */
package com.nd.paysdk;

import android.content.Context;

import com.nd.paysdk.log.Logger;

/**
 * Loads the payment core module (com.nd.paysdk.core) by name and creates its IPay.
 */
public final class PaySdkCore {
	private static final String PAY_IMPL_CLASS = "com.nd.paysdk.core.InnerPay";
	private static Class<?> payImplClass;

	public static void init(Context context, CallBack callback) {
		try {
			payImplClass = context.getApplicationContext().getClassLoader().loadClass(PAY_IMPL_CLASS);
		} catch (Exception e) {
			Logger.e(e, "load pay core failed");
		}
		callback.callback(payImplClass != null);
	}

	public static boolean isLoaded() {
		return payImplClass != null;
	}

	public static IPay createPayImpl(Context context) {
		try {
			// Before a successful init the class is null, so this ends in the catch and returns
			// null.
			return (IPay) payImplClass.getConstructor().newInstance();
		} catch (Exception e) {
			Logger.e(e, "create pay core failed");
			return null;
		}
	}
}
