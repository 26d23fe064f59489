/*
 * Bridges the AppsFlyer attribution SDK into the component message bus: sendMessage maps five
 * commands to private handlers and always returns false, so later components still receive every
 * command. initAppsflyer configures and starts AppsFlyer, marks the component as initialised and
 * fires a stored init callback. onComponentInit stores that callback and fires it at once if init
 * has already run, so the two commands may arrive in either order. Conversion results, custom
 * events and FCM token updates are sent on through ComponentManager as "onLogEvent" messages with
 * category, eventCode, eventName and a JSON extra string.
 */
package com.nd.union.component.appsflyer;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.nd.device.ConfigUtils;
import com.nd.tool.share.utils.FileUtils;
import com.nd.union.UnionCallback;
import com.nd.union.component.ComponentManager;
import com.nd.union.component.IComponent;
import com.nd.union.util.LogUtils;
import com.nd.union.util.UnionTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @description : Appsflyer组件
 */
public class AppsflyerComponent implements IComponent {

    /**
     * Set only at the end of init, after AppsFlyer has started; doInitCallback fires only once
     * this is true.
     */
    private boolean isInit;
    /**
     * Holds the latest callback from onComponentInit; each new one replaces the last, and it is
     * kept after firing.
     */
    private UnionCallback<String> onInitCallback;
    private static final String CHANNEL_CONFIG_FILE = "ChannelConfig.json";

    @Override
    public <T> boolean sendMessage(Context context, String cmd, Bundle data, UnionCallback<T> callback) {
        // Null or empty commands are declined at once; unknown commands fall through to the
        // default branch and are also declined.
        if (TextUtils.isEmpty(cmd)) {
            return false;
        }
        switch (cmd) {
            case "onComponentInit":
                onComponentInit(callback);
                break;
            case "initAppsflyer":
                init(context, data);
                break;
            case "receiveTokenFromFcm":
                receiveTokenFromFcm(context, data);
                break;
            case "setCustomerUserId":
                setCustomerUserId(context, data);
                break;
            case "trackEvent":
                trackEvent(context, data);
                break;
            default:
                break;
        }
        // Always false, even for handled commands, so ComponentManager keeps offering the command
        // to the components after this one.
        return false;
    }

    private void onComponentInit(UnionCallback callback) {
        //保存回调，初始化完成后回调
        this.onInitCallback = callback;
        // Fires now only if init has already finished; otherwise init fires it later. Because the
        // callback is kept, a second onComponentInit or a second init fires it again.
        doInitCallback();
    }

    /**
     * synchronized so the check of isInit and the callback run as one step, whether called from
     * onComponentInit or from init.
     */
    private synchronized void doInitCallback() {
        if (isInit && onInitCallback != null) {
            // Success is reported as code 0 with null data.
            onInitCallback.callback(0, null);
        }
    }

    private void setCustomerUserId(final Context context, Bundle data) {
        try {
            // A missing key yields an empty string, which is still passed to AppsFlyer; a null
            // Bundle throws here and is only printed by the catch.
            String customerUserId = data.getString("customerUserId", "");
            LogUtils.d("setCustomerUserId->customerUserId=" + customerUserId);
            AppsFlyerLib.getInstance().setCustomerUserId(customerUserId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init(final Context context, Bundle data) {
        // The Application cast in start below requires this. An Activity context throws a
        // RuntimeException out of sendMessage and through ComponentManager.sendComponentMessage,
        // which does not catch it.
        if (!(context instanceof Application)) {
            throw new RuntimeException("Appsflyer初始化上下文必须是Application");
        }
        // data is read without a null check, so the sender must supply a Bundle; an empty user id
        // leaves AppsFlyer's customer id unchanged.
        String customerUserId = data.getString("appsflyerUserId", "");
        if (!TextUtils.isEmpty(customerUserId)) {
            AppsFlyerLib.getInstance().setCustomerUserId(customerUserId);
        }

        String appsflyerDevKey = data.getString("appsflyerKey", "");
        if (TextUtils.isEmpty(appsflyerDevKey)) {
            // When the Bundle has no key, the manifest meta-data entry "appsflyer_key" is used
            // instead.
            appsflyerDevKey = ConfigUtils.getMetaData(context, "appsflyer_key");
        }

        boolean appflyerDebugLog = false;
        //是否上传Google广告数据
        boolean enableTCFDataCollection = true;
        // A missing or malformed ChannelConfig.json asset keeps the defaults: debug logging off
        // and TCF data collection on.
        try {
            JSONObject object = new JSONObject(FileUtils.readAssets(context, CHANNEL_CONFIG_FILE));
            appflyerDebugLog = object.optBoolean("appflyerDebugLog", false);
            //是否上传Google广告数据
            enableTCFDataCollection = object.optBoolean("enableTCFDataCollection", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppsFlyerLib.getInstance().setDebugLog(appflyerDebugLog);
        // The dev key is logged only as "***" when present, or as an empty string when absent.
        LogUtils.d("userId:" + customerUserId + ";appsflyerDevKey:" + (TextUtils.isEmpty(appsflyerDevKey) ? "" : "***")
                + ",appflyerDebugLog:" + appflyerDebugLog);

        // Conversion success and failure are each reported as an "onLogEvent" message; app-open
        // attribution and attribution failure are only logged.
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                LogUtils.d("AppsflyerComponent onConversionDataSuccess...");
                Bundle params = new Bundle();
                params.putString("category", "Appsflyer");
                params.putString("eventCode", "af_init_success");
                params.putString("eventName", "AF初始化成功");
                JSONObject extra = new JSONObject();
                try {
                    // The extra carries the AppsFlyer device id; if the lookup throws, the extra
                    // is sent as an empty JSON object.
                    extra.put("appsflyer_id", AppsFlyerLib.getInstance().getAppsFlyerUID(context));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                params.putString("extra", extra.toString());
                ComponentManager.getInstance().sendComponentMessage(context, "onLogEvent", params);

                for (String attrName : conversionData.keySet())
                    LogUtils.d("onConversionDataSuccess attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                LogUtils.d("AppsflyerComponent onConversionDataFail errorMessage>>" + errorMessage);
                Bundle params = new Bundle();
                params.putString("category", "Appsflyer");
                params.putString("eventCode", "af_init_fail");
                params.putString("eventName", "AF初始化失败");
                // If building the JSON fails, the "extra" key is left out of the message entirely.
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("errorMsg", errorMessage);
                    params.putString("extra", extra.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ComponentManager.getInstance().sendComponentMessage(context, "onLogEvent", params);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet())
                    LogUtils.d("onAppOpenAttribution attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                LogUtils.d("AppsflyerComponent onAttributionFailure errorMessage>>" + errorMessage);
            }
        };
        // The listener is registered at init, before TCF collection is set and before start, which
        // is the order AppsFlyer expects.
        AppsFlyerLib.getInstance().init(appsflyerDevKey, conversionDataListener, context.getApplicationContext());

        // With the default of true the call is made; a config value of false skips it entirely,
        // leaving AppsFlyer's own setting in place.
        if (enableTCFDataCollection) {
            LogUtils.d("AppsflyerComponent enableTCFDataCollection=" + enableTCFDataCollection);
            AppsFlyerLib.getInstance().enableTCFDataCollection(enableTCFDataCollection);
        }
        AppsFlyerLib.getInstance().start((Application) context);

        LogUtils.d("AppsflyerComponent init success...");
        LogUtils.d("AppsflyerComponent version:" + AppsFlyerLib.getInstance().getSdkVersion());
        // Marked only after start returns, so an exception in the steps above leaves the component
        // uninitialised and the stored callback unfired.
        isInit = true;
        doInitCallback();
    }

    private void loginEvent(final Context context, Bundle data) {
        Map<String, Object> postData = null;
        if (data != null) {
            postData = new HashMap<>();
            postData.put("uin", data.getString("uin"));
        }
        AppsFlyerLib.getInstance().logEvent(context, "af_login", postData);
    }

    private void purchaseEvent(final Context context, Bundle data) {
        Map<String, Object> postData = null;
        if (data != null) {
            postData = new HashMap<>();
            postData.put("uin", data.getString("uin"));
            postData.put("af_currency", data.getStringArrayList("currency"));
            postData.put("amount", data.getFloat("amount"));
            postData.put("orderId", data.getString("orderId"));
        }
        AppsFlyerLib.getInstance().logEvent(context, "purchase_start", postData);
    }

    private void purchaseCancelEvent(final Context context, Bundle data) {
        Map<String, Object> postData = null;
        if (data != null) {
            postData = new HashMap<>();
            postData.put("uin", data.getString("uin"));
            postData.put("af_currency", data.getStringArrayList("currency"));
            postData.put("amount", data.getFloat("amount"));
            postData.put("orderId", data.getString("orderId"));
        }
        AppsFlyerLib.getInstance().logEvent(context, "purchase_cancel", postData);
    }

    private void purchaseSuccessEvent(final Context context, Bundle data) {
        Map<String, Object> postData = null;
        if (data != null) {
            postData = new HashMap<>();
            postData.put("uin", data.getString("uin"));
            postData.put("af_currency", data.getStringArrayList("currency"));
            postData.put("af_revenue", data.getFloat("amount"));
            postData.put("orderId", data.getString("orderId"));
        }
        AppsFlyerLib.getInstance().logEvent(context, "af_purchase", postData);
    }

    private void purchaseFailedEvent(final Context context, Bundle data) {
        Map<String, Object> postData = null;
        if (data != null) {
            postData = new HashMap<>();
            postData.put("uin", data.getString("uin"));
            postData.put("af_currency", data.getStringArrayList("currency"));
            postData.put("amount", data.getFloat("amount"));
            postData.put("orderId", data.getString("orderId"));
        }
        AppsFlyerLib.getInstance().logEvent(context, "purchase_failed", postData);
    }

    /**
     * Sends a named custom event to AppsFlyer when its scope allows it, then reports it as
     * "onLogEvent". Null context or data, or an empty eventType, returns without tracking.
     */
    private void trackEvent(final Context context, Bundle data) {
        if (context == null || data == null) {
            return;
        }
        String eventType = data.getString("eventType");
        if (TextUtils.isEmpty(eventType)) {
            LogUtils.d("AppsflyerCommponent eventType is null");
            return;
        }
        Bundle params = data.getBundle("eventParams");
        if (params == null) {
            params = new Bundle();
        }
        // The scope is split on commas and matched exactly and case-sensitively, with no trimming.
        // For example, "Other,AppsFlyer" is tracked because the second item matches; "Other" alone
        // is not; "Other, AppsFlyer" is not, because the item is " AppsFlyer"; an empty or absent
        // scope is always tracked.
        String trackEventScope = params.getString("trackEventScope", "");
        String[] trackEventScopes = null;
        if (!TextUtils.isEmpty(trackEventScope)) {
            trackEventScopes = trackEventScope.split(",");
        }
        boolean doTrack = false;
        if (trackEventScopes != null && trackEventScopes.length > 0) {
            for (String scope : trackEventScopes) {
                if ("AppsFlyer".equals(scope) || "All".equals(scope)) {
                    doTrack = true;
                    break;
                }
            }
        } else {
            doTrack = true;
        }
        if (doTrack) {
            // params still contains trackEventScope, so that key is sent to AppsFlyer and appears
            // in the logged extra along with the other parameters.
            Map<String, Object> postData = UnionTool.bundleToMap(params);
            AppsFlyerLib.getInstance().logEvent(context, eventType, postData);
            Bundle logParams = new Bundle();
            logParams.putString("category", "Appsflyer");
            logParams.putString("eventCode", eventType);
            logParams.putString("eventName", "AF自定义事件");
            JSONObject extra = UnionTool.bundleToJson(params);
            logParams.putString("extra", extra.toString());
            // This message is also offered to this component, which ignores "onLogEvent" through
            // the default branch.
            ComponentManager.getInstance().sendComponentMessage(context, "onLogEvent", logParams);
            LogUtils.d("AppsflyerCommponent upload success trackEvent:" + eventType);
        } else {
            LogUtils.d("AppsflyerCommponent don't upload trackEvent:" + eventType);
        }
    }

    private void receiveTokenFromFcm(final Context context, Bundle data) {
        if (data == null) {
            return;
        }
        // A missing or empty "token" returns after logging, so nothing is sent to AppsFlyer or
        // logged as an event.
        String fcmToken = data.getString("token");
        LogUtils.d("AppsflyerComponent fcmToken:" + fcmToken);
        if (TextUtils.isEmpty(fcmToken)) {
            return;
        }
        // Registers the FCM token with AppsFlyer, which uses it for uninstall measurement.
        AppsFlyerLib.getInstance().updateServerUninstallToken(context, fcmToken);

        Bundle logParams = new Bundle();
        logParams.putString("category", "Appsflyer");
        logParams.putString("eventCode", "fcm_token");
        logParams.putString("eventName", "FCM推送Token");
        // The logged event carries an empty JSON object; the token itself is not included.
        logParams.putString("extra", new JSONObject().toString());
        ComponentManager.getInstance().sendComponentMessage(context, "onLogEvent", logParams);
    }

}
