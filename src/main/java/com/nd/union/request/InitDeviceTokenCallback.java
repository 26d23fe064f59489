/*
 * Handles the server's answer to the device-token init request. On success it reads dsid, decrypts
 * the secret, stores both in UnionRequestV3's static fields and answers the wrapped callback with
 * 0 and the dsid. On failure it either shows a RetryDialog or reports -2 with a message.
 */
package com.nd.union.request;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.nd.union.R;
import com.nd.union.UnionCallback;
import com.nd.union.util.EncryptTool;
import com.nd.union.view.RetryDialog;

import org.json.JSONObject;

class InitDeviceTokenCallback extends UnionCallback<String> {
    final UnionCallback callback;
    final Context context;
    final boolean retryOnFail;
    final String unionDeviceId;
    final String dfidMethod;
    final String dfidToken;

    InitDeviceTokenCallback(UnionCallback callback, Context context, boolean retryOnFail, String unionDeviceId, String dfidMethod, String dfidToken) {
        this.callback = callback;
        this.context = context;
        this.retryOnFail = retryOnFail;
        this.unionDeviceId = unionDeviceId;
        this.dfidMethod = dfidMethod;
        this.dfidToken = dfidToken;
    }

    public void callback(int resultCode, String data) {
        // Starts from the server's own message, so that message wins over the generic texts set
        // below.
        String message = this.getMessage();
        if (resultCode == 0 && !TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                UnionRequestV3.mDsid = jsonObject.getString("dsid");
                // The key argument is read before the field is assigned, so the current
                // mAccessSecret decrypts the secret that then replaces it.
                UnionRequestV3.mAccessSecret = new String(EncryptTool.AesDecryptWithKey(jsonObject.getString("secret"), UnionRequestV3.mAccessSecret));
                UnionRequestV3.deviceIdentifier = jsonObject.optString("deviceIdentifier");
                // Set only after every field has parsed; an exception on any earlier line leaves
                // it false.
                UnionRequestV3.initDeviceTokenSucess = true;
                this.callback.callback(0, UnionRequestV3.mDsid);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                message = this.context.getString(R.string.nd_union_error_common);
            }
        }

        if (TextUtils.isEmpty(message)) {
            message = this.context.getString(R.string.nd_union_net_error);
        }

        // The cast requires the context to be an Activity whenever retrying is on.
        if (this.retryOnFail) {
            (new RetryDialog((Activity) this.context, 5, message, new DeviceTokenRetryCallback(this, message))).show();
        } else {
            // The message is set before the call, so the callback can read it while it handles -2.
            this.callback.setMessage(message);
            this.callback.callback(-2, "");
        }

    }
}
