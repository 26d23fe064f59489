/*
 * Runnable that PayCore.init hands to a background thread. It starts PaySdkCore loading and passes
 * along an InitCallback that reads this task's owner, context, extras and callback.
 */
package com.nd.paysdk.core2;

import android.content.Context;
import android.os.Bundle;

import com.nd.paysdk.CallBack;
import com.nd.paysdk.PaySdkCore;

final class InitTask implements Runnable {
	final PayCore owner;
	final Context context;
	final Bundle bundle;
	final CallBack callback;
	
	InitTask(PayCore owner, Context context, Bundle bundle, CallBack callback) {
		this.owner = owner;
		this.context = context;
		this.bundle = bundle;
		this.callback = callback;
	}
	
	@Override
	public final void run() {
		
		PaySdkCore.init(context, new InitCallback(this));
	}
}
