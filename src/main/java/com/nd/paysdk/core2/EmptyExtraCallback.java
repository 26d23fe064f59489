/*
 * No-op result handler that InitCallback passes with the internal "initSdk" extra action, whose
 * result nothing reads.
 */
package com.nd.paysdk.core2;

import android.os.Bundle;

import com.nd.paysdk.IExtraActionCallBack;

final class EmptyExtraCallback implements IExtraActionCallBack {
	final PayCore owner;

	EmptyExtraCallback(PayCore owner) {
		this.owner = owner;
	}

	@Override
	public final void onResult(Bundle result) {
		
	}
}
