/*
 * Wraps every callback passed to postAsync so that token expiry is handled. A server code 4802
 * with a Basic Authorization header triggers a token refresh and one repeat of the request through
 * RefreshTokenCallback. Login-expired results (-11) show the logout dialog. Every other result is
 * forwarded with the server code and message.
 */
package com.nd.union.request;

import android.content.Context;
import android.text.TextUtils;

import com.nd.union.UnionCallback;

import java.util.Map;

import org.json.JSONObject;

class RefreshRetryCallback extends UnionCallback<String> {
    final Map headers;
    final Context context;
    final String url;
    final JSONObject body;
    final UnionCallback callback;

    RefreshRetryCallback(Map headers, Context context, String url, JSONObject body, UnionCallback callback) {
        this.headers = headers;
        this.context = context;
        this.url = url;
        this.body = body;
        this.callback = callback;
    }

    public void callback(final int resultCode, final String data) {
        // getResultCode holds the server code that SyncResultRunnable copied in; postSync itself
        // maps 4802 to resultCode -2.
        if (this.getResultCode() == 4802) {
            String token = null;
            if (this.headers != null && this.headers.get("Authorization") != null) {
                token = ((String) this.headers.get("Authorization")).replace("Basic ", "");
            }
            if (!TextUtils.isEmpty(token)) {
                // The repeat goes to the unwrapped callback, so a second 4802 does not trigger
                // another refresh.
                UnionTokenManager.getInstance().refreshToken(this.context, new RefreshTokenCallback(this, token));
                return;
            }
        }

        if (this.callback != null) {
            this.callback.setResultCode(this.getResultCode());
            int newResultCode = resultCode;
            if (resultCode == -11) {
                this.callback.setMessage("");
                // An expiry reported by the refresh endpoint itself is passed on as -12 instead of
                // -11.
                if (this.url.contains("user/token/refresh_token")) {
                    newResultCode = -12;
                }
            } else {
                this.callback.setMessage(this.getMessage());
            }
            if (resultCode == -11) {
                // The dialog shows the server message while the callback gets an empty one, and
                // the callback runs only after the user confirms.
                UnionRequestV3.showLogoutDialog(this.context, this.getMessage(), this.callback, newResultCode, data);
            } else {
                this.callback.callback(newResultCode, data);
            }
        }
    }
}
