/*
 * Finishes the refresh that a 4802 response started. On success it writes the new token into the
 * shared headers map and re-posts the original request once through postSync; on failure it
 * reports the refresh result to the caller.
 */
package com.nd.union.request;

import android.text.TextUtils;

import com.nd.union.UnionCallback;

class RefreshTokenCallback extends UnionCallback<String> {
    final RefreshRetryCallback outer;
    final String authToken;

    RefreshTokenCallback(RefreshRetryCallback outer, String authToken) {
        this.outer = outer;
        this.authToken = authToken;
    }

    public void callback(int resultCode, String data) {
        if (resultCode == 0) {
            if (!TextUtils.isEmpty(data) && !TextUtils.equals(data, this.authToken)) {
                // This is the same map postAsync received, so the caller's headers keep the new
                // token.
                this.outer.headers.remove("Authorization");
                this.outer.headers.put("Authorization", "Basic " + data);
            }
            UnionRequestV3.postSync(this.outer.url, this.outer.body, this.outer.headers, this.outer.callback);
        } else if (this.outer.callback != null) {
            this.outer.callback.setResultCode(this.getResultCode());
            this.outer.callback.setMessage(this.getMessage());
            // Data is null on this failure path.
            this.outer.callback.callback(resultCode, null);
        }
    }
}
