/*
 * Posts a purchase's order serials, purchase data and signature to a notify URL and hands the
 * reply to a NotifyListener. HttpUtils.post runs the request, HttpResponseHandler wraps the
 * outcome in a Message, and NotifyHandler, bound to the main looper, calls the listener.
 * setUseTestServer changes the shared default URL for all later calls.
 */
package com.nd.paysdk.googlepay.billing;

import android.content.Context;
import android.text.TextUtils;

import com.nd.paysdk.googlepay.net.DebugLog;
import com.nd.paysdk.googlepay.net.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public final class NotifyClient {
    private static String localUrl = "http://203.0.113.10:8093/Google/GooglePayNotify.aspx";
    private static String notifyUrl = "https://pay.example/Google/GooglePayNotify.aspx";
    private static String releaseUrl = "https://pay.example/Google/GooglePayNotify.aspx";

    /**
     * A non-empty str replaces the default URL for this call only; str2 is the cooperating order
     * serial and str3 the order serial.
     */
    public static void notifyPay(Context context, String str, String str2, String str3, String str4, String str5, NotifyListener notifyListener) {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("CooOrderSerial", str2);
        hashMap.put("OrderSerial", str3);
        hashMap.put("PurchaseData", str4);
        hashMap.put("PurchaseSign", str5);
        String str6 = notifyUrl;
        if (!TextUtils.isEmpty(str)) {
            str6 = str;
        }
        // This joined string is only logged; the actual body is built from hashMap by
        // HttpUtils.encodeParams, which also URL-encodes the values.
        str = "CooOrderSerial=" + str2 + "&OrderSerial=" + str3 + "&PurchaseData=" + str4 + "&PurchaseSign=" + str5;
        DebugLog.log("Request", "notifyPay->url:" + str6 + ",post:" + str);
        // NotifyHandler takes orderSerial before cooOrderSerial, hence str3 then str2.
        HttpUtils.post(context, str6, hashMap, new HttpResponseHandler(new NotifyHandler(context.getMainLooper(), notifyListener, str3, str2)));
    }

    public static void setUseTestServer(boolean z) {
        if (z) {
            notifyUrl = localUrl;
        } else {
            notifyUrl = releaseUrl;
        }
    }

    public static String getNotifyUrl() {
        return notifyUrl;
    }
}
