/*
 * Turns a finished payment into a javascript: URL that calls ndwebpay.payCallback with the
 * channel, state, code and message, and loads it into the bridge's WebView. It then passes the
 * same result to the bridge's onPayComplete hook. ScriptPayCallBack posts it to the main-thread
 * handler, so run executes on the UI thread.
 */
package com.nd.paysdk.web;

import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;

import java.util.Locale;

final class PayCallbackNotifier implements Runnable {
    final ScriptPayCallBack owner;
    final ChargeInfo info;
    final PayState state;
    final int code;
    final String message;
    PayCallbackNotifier(ScriptPayCallBack owner, ChargeInfo info, PayState state, int code, String message){
        this.owner = owner;
        this.info = info;
        this.state = state;
        this.code = code;
        this.message = message;
    }

    // 转义后放入 JavaScript 单引号字符串
    private static String escapeJs(String value) {
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; for example a'b becomes a\'b. A null value becomes the text null.
        return String.valueOf(value)
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    @Override
    public final void run() {
        String script = String.format(Locale.getDefault(),
                "javascript:ndwebpay.payCallback('%s','%s',%d,'%s')",
                info != null ? escapeJs(info.getChannel()) : "",
                state.toString(),
                code,
                escapeJs(message));

        owner.script.debugLog(script);
        owner.script.webView.loadUrl(script);
        // The page is notified before the hook, and any exception from the hook is caught so it
        // does not escape the posted task.
        try{
            owner.script.onPayComplete(info, state, code, message);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
