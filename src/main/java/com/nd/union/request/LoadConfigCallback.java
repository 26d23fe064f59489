/*
 * Handles the config/load response. On success it stores the session id and the decrypted access
 * secret in UnionRequestV3, checks the response checksum, applies the config block (API version,
 * test URLs, ad cache time) and the region, then hands the dsid to the caller. On failure it picks
 * a message and does one of three things: reports -2, shows a retry dialog when retryOnFail is
 * set, or, for server code 4823, shows an alert that exits the process. signKey belongs to this
 * one request, so every retry goes through a fresh loadConfig call.
 */
package com.nd.union.request;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.nd.union.BaseSDK;
import com.nd.union.R;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.analy.AnalyHelper;
import com.nd.union.config.AppConfig;
import com.nd.union.util.EncryptTool;
import com.nd.union.view.AlertDialog;
import com.nd.union.view.RetryDialog;
import com.nd.union.view.callback.AlertCallback;

import java.io.File;

import org.json.JSONObject;

class LoadConfigCallback extends UnionCallback<String> {
    final Context context;
    /**
     * The random key that loadConfig sent encrypted as "secret"; it decrypts the returned secret
     * and keys the response checksum.
     */
    final String signKey;
    final UnionCallback callback;
    final boolean retryOnFail;

    LoadConfigCallback(Context context, String signKey, UnionCallback callback, boolean retryOnFail) {
        this.context = context;
        this.signKey = signKey;
        this.callback = callback;
        this.retryOnFail = retryOnFail;
    }

    public void callback(int resultCode, String data) {
        // The server message that RefreshRetryCallback copied in. It is replaced by the common
        // error text if parsing fails, and by the network-error text if it is still empty.
        String message = this.getMessage();
        Log.d("hwsdk", "loadConfg->code=" + resultCode + ",msg=" + this.getMessage());
        if (resultCode == 0 && !TextUtils.isEmpty(data)) {
            try {
                AnalyHelper.uploadLoadConfigSuccess(this.context, String.valueOf(resultCode), data);
                JSONObject jsonObject = new JSONObject(data);
                // getString throws when dsid is missing, which sends control to the catch with the
                // common error message.
                UnionRequestV3.mDsid = jsonObject.getString("dsid");
                // The returned secret is AES-decrypted with signKey; it becomes the key for the
                // checksums of all later requests.
                UnionRequestV3.mAccessSecret = new String(EncryptTool.AesDecryptWithKey(jsonObject.getString("secret"), this.signKey));
                // On a mismatch, checkSumIsValid has already posted a dialog that exits on
                // confirm, so this path returns without calling the caller's callback.
                if (!UnionRequestV3.checkSumIsValid(this.context, jsonObject, this.signKey, true, true)) {
                    return;
                }
                JSONObject configJsonObject = jsonObject.optJSONObject("config");
                // Stays -1 when the config has no admobPreLoadAdCacheTime, or when there is no
                // config block at all.
                int cacheTime = -1;
                if (configJsonObject != null) {
                    AppConfig.getInstance().parseConfig(configJsonObject.toString());
                    UnionRequest.setIsV3Api(AppConfig.isV3());
                    if (this.context != null) {
                        // A file named ForceSdkV3 in the app's external files directory forces the
                        // V3 API whatever the server flag says.
                        File forceV3File = new File(this.context.getExternalFilesDir(""), "ForceSdkV3");
                        boolean isExists = forceV3File.exists();
                        Log.d("sdk", "ForceSdkV3=" + isExists);
                        if (isExists) {
                            UnionRequest.setIsV3Api(true);
                        }
                    }
                    String testUrls = configJsonObject.optString("requestTestUrls");
                    if (!TextUtils.isEmpty(testUrls)) {
                        // A comma-separated list; requestTestUrls trims each entry and skips blank
                        // ones.
                        UnionRequestV3.requestTestUrls(testUrls.split(","));
                    }
                    if (configJsonObject.has("admobPreLoadAdCacheTime")) {
                        cacheTime = configJsonObject.optInt("admobPreLoadAdCacheTime");
                    }
                }
                if (jsonObject.has("maRegion")) {
                    // Kept for the x-ma-region header that postSync adds to later requests.
                    UnionRequestV3.xMaRegion = jsonObject.optString("maRegion");
                }
                Bundle params = new Bundle();
                params.putInt("admobPreLoadAdCacheTime", cacheTime);
                // Sent for every parsed response, before the dsid and secret check below.
                UnionGameSDK.sendMessage(this.context, "setPreloadAdCacheTime", params, null);
                // Both values must be non-empty; otherwise control falls through to the failure
                // handling with the server message.
                if (!TextUtils.isEmpty(UnionRequestV3.mDsid) && !TextUtils.isEmpty(UnionRequestV3.mAccessSecret)) {
                    this.callback.callback(0, UnionRequestV3.mDsid);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                message = this.context.getString(R.string.nd_union_error_common);
            }
        } else {
            // Reported only for a non-zero code or empty data; exceptions in the parsing above are
            // not uploaded as failures.
            AnalyHelper.uploadLoadConfigFail(this.context, String.valueOf(resultCode), data, this.getMessage());
        }
        if (TextUtils.isEmpty(message)) {
            message = this.context.getString(R.string.nd_union_net_error);
        }
        if (this.retryOnFail) {
            // getResultCode is the raw server code, not the mapped resultCode, so a 4823 response
            // arrives here with resultCode -2.
            if (this.getResultCode() == 4823) {
                // When the platform id equals BaseSDK.ND_PLATFORM, the alert is shown through
                // sendMessage, and any reply exits the process.
                if (String.valueOf(BaseSDK.ND_PLATFORM).equals(UnionGameSDK.getPlatformId())) {
                    Bundle params = new Bundle();
                    params.putString("title", "");
                    params.putString("content", message);
                    params.putString("confirmText", "");
                    UnionGameSDK.sendMessage(this.context, "show_alert_dialog", params, new UnionCallback<String>() {
                        public void callback(int resultCode, String obj) {
                            System.exit(0);
                        }
                    });
                } else {
                    new AlertDialog(this.context, "", message, "", new AlertCallback() {
                        @Override
                        public void confirm() {
                            System.exit(0);
                        }

                        @Override
                        public boolean closable() {
                            return true;
                        }
                    }).show();
                }
            } else {
                // The context must be an Activity here. Confirming reruns loadConfig with the
                // original callback through LoadConfigRetryCallback.
                new RetryDialog((Activity) this.context, 5, message, new LoadConfigRetryCallback(this)).show();
            }
        } else {
            // Without retry, the caller gets -2 with the chosen message and empty data.
            this.callback.setMessage(message);
            this.callback.callback(-2, "");
        }
    }
}
