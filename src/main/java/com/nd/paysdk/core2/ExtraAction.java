/*
 * Holds the bundle and callback of an extra action requested before the SDK finished initializing.
 * PayCore queues these in pendingExtras, and InitCallback replays each one through the
 * implementation and then clears the queue.
 */
package com.nd.paysdk.core2;

import android.os.Bundle;

import com.nd.paysdk.IExtraActionCallBack;

class ExtraAction {
	final PayCore owner;
	private Bundle bundle;
	private IExtraActionCallBack callback;
	
	ExtraAction(PayCore owner) {
		this.owner = owner;
	}
	
	public final Bundle getBundle() {
		return bundle;
	}

	public final void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

	public final IExtraActionCallBack getCallback() {
		return callback;
	}

	public final void setCallback(IExtraActionCallBack callback) {
		this.callback = callback;
	}
}
