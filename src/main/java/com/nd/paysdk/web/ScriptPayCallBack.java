/*
 * Adapts the SDK's completion callback to the web bridge by wrapping each result in a
 * PayCallbackNotifier and posting it to the owning PayJavaScript's main-thread handler.
 */
package com.nd.paysdk.web;

import com.nd.paysdk.PayCallBack;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;

final class ScriptPayCallBack implements PayCallBack {
    final PayJavaScript script;
    ScriptPayCallBack(PayJavaScript script){
        this.script = script;
    }

    @Override
    public final void onComplete(ChargeInfo chargeInfo, PayState state, int errCode, String errMsg) {
        script.handler.post(new PayCallbackNotifier(this, chargeInfo, state, errCode, errMsg));
    }
}
