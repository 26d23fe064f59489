package com.nd.union.analy;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.nd.union.component.ComponentManager;
import com.nd.union.model.UnionPayInfo;
import com.nd.union.model.UnionUserInfo;
import com.nd.union.util.UnionTool;

import org.json.JSONObject;

/**
 * Turns each step of the SDK's flows into an analytics event: an "onEvent" component message
 * (category "union", the step as eventCode, the details as the JSON extra), which the analytics
 * component records when it is in the build.
 */
public class AnalyHelper {
    /**
     * Static and shared by every event. Once it is set to a non-empty value, each later event
     * carries it in extra; setting null or "" stops that.
     */
    private static String invitationCode;

    public static void setInvitationCode(String code) {
        invitationCode = code;
    }

    /**
     * keyValues alternate key and value; a "userId" key also becomes the event's user.
     */
    private static void log(Context context, String eventCode, Object... keyValues) {
        Bundle event = new Bundle();
        JSONObject extra = new JSONObject();
        try {
            // Pairs are read two at a time while a full pair remains, so an odd trailing key is
            // dropped. For example, ("code", 3, "msg") writes only code.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                // JSONObject.put with a null value removes the key, so null values are left out of
                // extra. A key that is not a String throws here, and the catch below then ends the
                // loop.
                extra.put((String) keyValues[i], keyValues[i + 1]);
                if ("userId".equals(keyValues[i])) {
                    // String.valueOf(null) yields "null". A null accountId therefore puts "null"
                    // in the Bundle's userId, while extra has no userId at all.
                    event.putString("userId", String.valueOf(keyValues[i + 1]));
                }
            }
            // Added after the pairs, so it overwrites any pair that is also named invitationCode.
            if (!TextUtils.isEmpty(invitationCode)) {
                extra.put("invitationCode", invitationCode);
            }
        } catch (Exception e) {
            // On any failure the event is still sent, with extra holding only the entries added
            // before the error.
            e.printStackTrace();
        }
        event.putString("category", "union");
        event.putString("eventCode", eventCode);
        // The event name is always the same string as the event code.
        event.putString("eventName", eventCode);
        event.putString("extra", extra.toString());
        ComponentManager.getInstance().sendComponentMessage(context, "onEvent", event);
    }

    public static void logInit(Context context, String extra) {
        // The extra string is stored as a JSON string value, not parsed, so it appears escaped
        // inside extra.
        log(context, "init", "data", extra);
    }

    public static void logOnInitSuccess(Context context, String extra) {
        log(context, "init_success", "data", extra);
    }

    public static void logOnInitFail(Context context, int code, String message) {
        // code stays a number in the JSON, unlike logOnLoginCancel, where it is a String.
        log(context, "init_fail", "code", code, "msg", message);
    }

    public static void logLogin(Context context, String extra) {
        log(context, "login", "data", extra);
    }

    public static void logSwitchAccount(Context context, String extra) {
        log(context, "switch_account", "data", extra);
    }

    public static void logLogout(Context context, String extra) {
        log(context, "logout", "data", extra);
    }

    public static void logOnExitGame(Context context, String extra) {
        log(context, "exit_game", "data", extra);
    }

    public static void logOnLoginSuccess(Context context, UnionUserInfo userInfo) {
        // A null userInfo logs userId "" in both extra and the Bundle.
        log(context, "login_success", "userId", userInfo == null ? "" : userInfo.accountId);
    }

    public static void logOnLoginCancel(Context context, String code, String detail, String message) {
        log(context, "login_cancel", "code", code, "detail", detail, "msg", message);
    }

    public static void logOnLoginFail(Context context, int code, String detail, String detail2, String message) {
        log(context, "login_fail", "code", code, "detail", detail, "detail2", detail2, "msg", message);
    }

    public static void logTrackEvent(Context context, String accountId, String eventName, Bundle params) {
        // params is first converted by UnionTool.bundleToJson, and whatever that returns is stored
        // under "params".
        log(context, "track_event", "userId", accountId, "event", eventName, "params", UnionTool.bundleToJson(params));
    }

    public static void logCharge(Context context, String accountId, UnionPayInfo payInfo) {
        // A null payInfo logs productId "" and amount 0 instead of failing.
        log(context, "charge", "userId", accountId, "productId", payInfo == null ? "" : payInfo.productId,
                "amount", payInfo == null ? 0 : payInfo.amount);
    }

    public static void logCreateOrderSuccess(Context context, String accountId, String orderId, String serverId, String roleId, String productId) {
        log(context, "create_order_success", "userId", accountId, "orderId", orderId, "serverId", serverId, "roleId", roleId, "productId", productId);
    }

    public static void logCreateOrderFail(Context context, String accountId, int code, String message) {
        log(context, "create_order_fail", "userId", accountId, "code", code, "msg", message);
    }

    public static void logOnChargeSuccess(Context context, String accountId, String data, String productId) {
        log(context, "charge_success", "userId", accountId, "data", data, "productId", productId);
    }

    public static void logOnChargeCancel(Context context, String accountId, String data, String productId) {
        log(context, "charge_cancel", "userId", accountId, "data", data, "productId", productId);
    }

    public static void logOnChargeFail(Context context, String accountId, int code, String data, String productId, String message) {
        log(context, "charge_fail", "userId", accountId, "code", code, "data", data, "productId", productId, "msg", message);
    }

    public static void logPayNotifySuccess(Context context, String userId, String data) {
        log(context, "pay_notify_success", "userId", userId, "data", data);
    }

    public static void logPayNotifyFail(Context context, String userId, String data) {
        log(context, "pay_notify_fail", "userId", userId, "data", data);
    }

    public static void logRequestTime(Context context, String url, long time) {
        // Shares the event code "request_time" with logRequestTimeMore. The two are told apart by
        // their keys: time versus traceroute and trace.
        log(context, "request_time", "url", url, "time", time);
    }

    public static void logRequestTimeMore(Context context, String url, boolean withTraceroute, JSONObject trace) {
        // trace is nested as a JSON object. A null trace leaves the key out.
        log(context, "request_time", "url", url, "traceroute", withTraceroute, "trace", trace);
    }

    public static void logGetUnionToken(Context context, String accountId) {
        log(context, "get_union_token", "userId", accountId);
    }

    public static void logGetUnionTokenSuccess(Context context, String accountId, String data) {
        log(context, "get_union_token_success", "userId", accountId);
    }

    public static void logGetUnionTokenFail(Context context, String accountId, int code, String message) {
        log(context, "get_union_token_fail", "userId", accountId, "code", code, "msg", message);
    }

    public static void logVerifyUnionToken(Context context, String accountId) {
        log(context, "verify_union_token", "userId", accountId);
    }

    public static void logVerifyUnionTokenSuccess(Context context, String accountId, String data) {
        log(context, "verify_union_token_success", "userId", accountId);
    }

    public static void logVerifyUnionTokenFail(Context context, String accountId, int code, String message) {
        log(context, "verify_union_token_fail", "userId", accountId, "code", code, "msg", message);
    }

    public static void logGetDeviceTokenSuccess(Context context, String data) {
        log(context, "get_device_token_success", "data", data);
    }

    public static void logGetDeviceTokenFail(Context context, int code, String message) {
        log(context, "get_device_token_fail", "code", code, "msg", message);
    }

    public static void logUploadDeviceToken(Context context, String data) {
        log(context, "upload_device_token", "data", data);
    }

    public static void logUploadDeviceTokenSuccess(Context context, String data) {
        log(context, "upload_device_token_success", "data", data);
    }

    public static void logUploadDeviceTokenFail(Context context, int code, String message) {
        log(context, "upload_device_token_fail", "code", code, "msg", message);
    }

    public static void uploadLoadConfig(Context context, String uniAppId, String platformId, String subChannel, String sdkVersion) {
        // These upload methods produce load_config events; they do not upload anything themselves.
        log(context, "load_config", "uniAppId", uniAppId, "platformId", platformId, "subChannel", subChannel, "sdkVersion", sdkVersion);
    }

    public static void uploadLoadConfigSuccess(Context context, String code, String data) {
        log(context, "load_config_success", "code", code);
    }

    public static void uploadLoadConfigFail(Context context, String code, String data, String message) {
        // Unlike the success event, the failure event keeps data as well as msg.
        log(context, "load_config_fail", "code", code, "data", data, "msg", message);
    }
}
