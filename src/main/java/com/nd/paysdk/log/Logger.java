package com.nd.paysdk.log;

import android.util.Log;

/**
 * printf-style logging of the payment SDK; a message without arguments is logged as it is.
 */
public final class Logger {
	private static final String TAG = "NdPaySDK";

	public static void d(String format, Object... args) {
		Log.d(TAG, format(format, args));
	}

	public static void e(String format, Object... args) {
		Log.e(TAG, format(format, args));
	}

	public static void e(Throwable throwable, String format, Object... args) {
		Log.e(TAG, format(format, args), throwable);
	}

	private static String format(String format, Object... args) {
		return args.length == 0 ? format : String.format(format, args);
	}
}
