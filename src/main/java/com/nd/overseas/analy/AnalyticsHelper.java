package com.nd.overseas.analy;

import android.content.Context;
import android.util.Log;

import com.nd.overseas.request.http.HttpResponse;

import java.lang.reflect.Method;

/**
 * Sends the SDK's events to the analytics module, com.nd.analytics.sdk.NdAnalytics, when the app
 * has it; found by name at run time, as the union components are. Without it events are only
 * logged.
 */
public class AnalyticsHelper {

    private static final String ANALYTICS_CLASS = "com.nd.analytics.sdk.NdAnalytics";
    private static final String TAG = "AnalyticsHelper";

    public static void customEvent(Context context, String code, String name, String extra, String category) {
        customEvent(context, code, name, extra, category, false);
    }

    /**
     * Goes as the union's analytics component sends a game's event: code, name, extra, category.
     */
    public static void customEvent(Context context, String code, String name, String extra, String category, boolean nonInteraction) {
        call("customiseEvent", new Class[]{Context.class, String.class, String.class, String.class, String.class, boolean.class},
                context, code, name, extra, category, nonInteraction);
    }

    public static void exceptionEvent(Context context, Exception e, int level, String category) {
        call("exceptionEvent", new Class[]{Context.class, Throwable.class, int.class, int.class, String.class, String.class},
                context, e, Event.ErrorType.EXCEPTION, level, category, e.getMessage());
    }

    /**
     * A request that got no reply is a level-2 error; a refusal by the server is level 1.
     */
    public static int getExceptionLogLevel(int code) {
        return code == HttpResponse.CODE_NETWORK_ERROR || code == HttpResponse.CODE_BAD_RESPONSE ? 2 : 1;
    }

    public static void logRegisterFailed(Context context, int code, String message) {
        customEvent(context, "ndsdk_register_fail", "注册失败", "{\"errorCode\":" + code + ",\"errorMsg\":\"" + message + "\"}", Event.Category.FAST_REGISTER, true);
    }

    /**
     * type is one of Event.PurchaseType. The order, buyer, amount and type go as the union's
     * analytics component sends them; the label, naming the buyer's server and role, is the extra.
     */
    public static void purchaseEvent(Context context, String orderId, String uin, String amount, String type, String currency, String serverId, String roleId) {
        String label = "{\"uin\":\"" + uin + "\",\"serverId\":\"" + serverId + "\",\"roleId\":\"" + roleId + "\"}";
        call("purchaseEvent", new Class[]{Context.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class},
                context, orderId, uin, amount, type, Event.Category.PAY, currency, label);
    }

    private static void call(String method, Class<?>[] types, Object... args) {
        try {
            Method m = Class.forName(ANALYTICS_CLASS).getMethod(method, types);
            m.invoke(null, args);
        } catch (ClassNotFoundException e) {
            Log.d(TAG, method + " " + args[1]);
        } catch (Exception e) {
            Log.w(TAG, method + " failed: " + e);
        }
    }
}
