/*
 * Carries out extra actions. The language is set through UnionLanguageManager. Customer service
 * pages get their address from the intent or from a UnionRequest call, then open by sending the
 * "launchBrowser" message. System info is built as JSON, and the server list is posted to the GM
 * host. Each action answers the caller's UnionCallback, either directly or through the request or
 * message it passes the callback to.
 */
package com.nd.union.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.nd.union.BaseSDK;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.model.UnionUserInfo;
import com.nd.union.request.UnionRequest;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * The extra actions that BaseSDK handles itself: the SDK language, the customer service pages
 * (shown by the browser component) and system and server information.
 */
public class ExtraActionManager {
    /**
     * Also captured when the class loads, so getSysLocale has a value even without init.
     */
    private static Locale sysLocale = Locale.getDefault();

    /**
     * Remembers the system language before the SDK sets its own.
     */
    public static void init(Context context) {
        sysLocale = Locale.getDefault();
    }

    public static Locale getSysLocale() {
        return sysLocale;
    }

    /**
     * Intent extras "language" and "country". Only with notify is the callback answered here;
     * otherwise the platform SDK answers it.
     */
    public static <T> void setLanguage(Context context, Intent intent, boolean notify, UnionCallback<T> callback) {
        String language = intent.getStringExtra("language");
        if (TextUtils.isEmpty(language)) {
            if (notify) {
                callback.setMessage("language is empty");
                // A missing language answers -3 with null data.
                callback.callback(-3, null);
            }
            return;
        }
        String country = intent.getStringExtra("country");
        // A null country becomes "", because the Locale constructor rejects null.
        UnionLanguageManager.getInstance().setNdLanguage(new Locale(language, country == null ? "" : country));
        UnionLanguageManager.getInstance().updateLanguage(context);
        if (notify) {
            callback.callback(0, null);
        }
    }

    /**
     * Opens the page of the intent's "url".
     */
    public static <T> void openCustomerServiceCenter(Context context, BaseSDK sdk, Intent intent, UnionCallback<T> callback) {
        launchBrowser(context, intent.getStringExtra("url"), callback);
    }

    public static <T> void openCustomerServiceWithoutLoginV2(final Context context, BaseSDK sdk, Intent intent, final UnionCallback<T> callback) {
        // On success the server's data is the address itself; on an error, the code and the
        // request's message are passed on.
        UnionRequest.getCustomerCenterDataWithoutLogin(context, new UnionCallback<String>() {
            @Override
            public void callback(int code, String url) {
                if (code == 0) {
                    launchBrowser(context, url, callback);
                } else {
                    callback.setMessage(getMessage());
                    callback.callback(code, null);
                }
            }
        });
    }

    public static <T> void openCustomerServiceWithNDLoginV2(Context context, BaseSDK sdk, UnionUserInfo userInfo, Intent intent, UnionCallback<T> callback) {
        openCustomerServiceWithLoginV2(context, sdk, userInfo, intent, callback);
    }

    /**
     * The server makes the page's address from the intent's role and account data; -9 without a
     * user.
     */
    public static <T> void openCustomerServiceWithLoginV2(final Context context, BaseSDK sdk, UnionUserInfo userInfo, Intent intent, final UnionCallback<T> callback) {
        if (userInfo == null) {
            callback.callback(-9, null);
            return;
        }
        UnionRequest.getCustomerCenterData(context, userInfo, intent, new UnionCallback<String>() {
            @Override
            public void callback(int code, String data) {
                String url = null;
                try {
                    // optString gives "" when the JSON has no "url".
                    url = new JSONObject(data).optString("url");
                } catch (Exception e) {
                    // A parse failure turns a success into -2 but keeps an error code; code 0 with
                    // data "oops" gives -2, while -1 with unparsable data stays -1.
                    code = code == 0 ? -2 : code;
                }
                if (code == 0) {
                    launchBrowser(context, url, callback);
                } else {
                    callback.setMessage(getMessage());
                    callback.callback(code, null);
                }
            }
        });
    }

    private static <T> void launchBrowser(Context context, String url, UnionCallback<T> callback) {
        Bundle params = new Bundle();
        params.putString("url", url);
        // The component that handles "launchBrowser" answers the callback; this method does not.
        UnionGameSDK.sendMessage(context, "launchBrowser", params, callback);
    }

    public static void getSystemInfo(Context context, UnionCallback<String> callback) {
        JSONObject info = new JSONObject();
        // org.json's put with a null value removes the key, so a missing appVersion is left out
        // rather than written as null.
        try {
            info.put("os", "android");
            info.put("osVersion", Build.VERSION.RELEASE);
            info.put("model", Build.MODEL);
            info.put("brand", Build.BRAND);
            info.put("language", sysLocale.toString());
            info.put("timeZone", TimeZone.getDefault().getID());
            info.put("appVersion", UnionTool.getAppVersion(context));
            info.put("sdkVersion", UnionGameSDK.getSdkVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always answers 0, even when a put threw, with whatever fields were added before it.
        callback.callback(0, info.toString());
    }

    /**
     * Asks the GM server of the channel for its servers and online counts, with the intent's
     * string extras as the request.
     */
    public static void getOnlineAndServerList(Context context, Intent intent, UnionCallback<String> callback) {
        JSONObject params = new JSONObject();
        // getExtras is null for an intent without extras; the request body is then empty.
        Bundle extras = intent.getExtras();
        try {
            if (extras != null) {
                for (String key : extras.keySet()) {
                    // Every extra is sent as text; the int 3 becomes "3", and a null extra becomes
                    // "null".
                    params.put(key, String.valueOf(extras.get(key)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The host holds a "${channel}" placeholder; with sub channel 12, "${channel}" becomes
        // "12".
        String host = UnionRequest.getGmApiHost().replace("${channel}", String.valueOf(UnionGameSDK.getSubChannel()));
        UnionRequest.postAsync(host + "/server/list", params, callback);
    }
}
