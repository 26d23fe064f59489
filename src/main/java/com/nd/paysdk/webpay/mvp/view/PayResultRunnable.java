/*
 * Parses a JSON payment result and copies its code, message and title onto the JsBridge's dialog.
 * It updates the title view, then maps the code to a PayState.
 */
package com.nd.paysdk.webpay.mvp.view;

import android.text.TextUtils;

import com.nd.paysdk.model.PayState;

import org.json.JSONObject;

final class PayResultRunnable implements Runnable {
    private final JsBridge host;
    private final String json;

    PayResultRunnable(JsBridge host, String json) {
        this.host = host;
        this.json = json;
    }

    @Override
    public final void run() {
        // Null or empty input leaves the dialog untouched.
        if (!TextUtils.isEmpty(this.json)) {
            try {
                JSONObject object = new JSONObject(this.json);
                // Missing keys fall back to code 0, an empty message and an empty title, so a
                // result with no code is treated as a failure below.
                this.host.dialog.payStatus = object.optInt("code", 0);
                this.host.dialog.resultMessage = object.optString("msg", "");
                this.host.dialog.title = object.optString("title", "");
                this.host.dialog.titleView.setText(this.host.dialog.title);
                // Codes -1, 0 and 1 map to Cancel, Fail and Success. For example,
                // {"code":1,"msg":"ok"} sets payStatus 1 and payState Success.
                switch (this.host.dialog.payStatus) {
                    case -1:
                        this.host.dialog.payState = PayState.Cancel;
                        return;
                    case 0:
                        this.host.dialog.payState = PayState.Fail;
                        return;
                    case 1:
                        this.host.dialog.payState = PayState.Success;
                        return;
                    // Any other code keeps the payState the dialog already had, although
                    // payStatus, message and title are still updated.
                    default:
                        return;
                }
            } catch (Exception e) {
                // Malformed JSON throws in the constructor before any field is set, and is only
                // printed here.
                e.printStackTrace();
            }
        }
    }
}
