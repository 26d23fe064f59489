/*
 * Holds the process-wide payment state in static fields and resolves which IPayment serves a
 * channel. Two lazily loaded maps drive the lookup: channel id to component name, and component
 * name to ChannelConfig; each created payment is cached by component. startPay stores the callback
 * and runs a ChargeTask off the UI thread, which sets the current channel and component and calls
 * performPay. Results flow back through notifyResult to a PayResultTask on the UI thread.
 * Lifecycle calls go to the current payment, and onDestroy releases every cached payment and
 * resets the state.
 */
package com.nd.paysdk.core.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.nd.paysdk.IExtraActionCallBack;
import com.nd.paysdk.PayCallBack;
import com.nd.paysdk.core.IPayment;
import com.nd.paysdk.core.utils.ChannelConfigLoader;
import com.nd.paysdk.core.utils.LocaleUtils;
import com.nd.paysdk.log.Logger;
import com.nd.paysdk.model.ChargeData;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.ErrorCode;
import com.nd.paysdk.model.PayState;
import com.nd.paysdk.r.Res;
import com.nd.paysdk.utils.ThreadUtils;
import com.nd.paysdk.webpay.WebPayment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class PayManager {
    /**
     * Component name to payment instance. It is read and changed only inside the synchronized
     * getCachedPayment and onDestroy.
     */
    private static Map<String, IPayment> paymentCache = new HashMap();
    static volatile String currentChannel;
    static volatile String currentComponent;
    static volatile ChargeInfo chargeInfo;
    static volatile PayCallBack payCallback;
    private static volatile Map<String, ChannelConfig> channelConfigs;
    /**
     * Channel id to component name; several channels may map to the same component.
     */
    private static volatile Map<String, String> channelComponents;

    public static boolean isChannelSupported(Context context, String channel) {
        IPayment payment = getPaymentByChannel(context, channel);
        return payment != null && payment.isSupported(context, channel);
    }

    private static IPayment getCurrentPayment(Context context) {
        // A recorded component is used directly. Without one, the channel lookup finds it and
        // records it as current on the way.
        return TextUtils.isEmpty(currentComponent) ?  getPaymentByChannel(context, currentChannel) : getCachedPayment(context, currentComponent);
    }

    public static synchronized IPayment getPaymentByChannel(Context context, String channel) {
        if (TextUtils.isEmpty(channel)) {
            Logger.e("empty channel id");
            return null;
        } else {
            // Loaded on first use. An empty map from a failed load is loaded again on the next
            // call.
            if (channelComponents == null || channelComponents.size() == 0) {
                channelComponents = ChannelConfigLoader.loadChannelComponents(context);
            }

            String className = channelComponents.get(channel);
            if (TextUtils.isEmpty(className)) {
                return null;
            } else {
                // Side effect: a lookup of the current channel sets the current component only
                // when none is set yet.
                if (TextUtils.isEmpty(currentComponent) && TextUtils.equals(channel, currentChannel)) {
                    currentComponent = className;
                }
                return getCachedPayment(context, className);
            }
        }
    }

    private static synchronized IPayment getCachedPayment(Context context, String className) {
        if (paymentCache.containsKey(className)) {
            IPayment payment = paymentCache.get(className);
            if (payment != null) {
                return payment;
            }

            paymentCache.remove(className);
        }

        if (channelConfigs == null || channelConfigs.size() == 0) {
            channelConfigs = ChannelConfigLoader.loadChannelConfigs(context);
        }

        // Only components present in the decrypted config can be created. For example, a channel
        // mapped to a component missing from the config logs an error and yields null, so
        // isChannelSupported returns false.
        if (channelConfigs.containsKey(className)) {
            ChannelConfig channelConfig = channelConfigs.get(className);
            IPayment payment = createPayment(context, channelConfig);
            // A failed creation is not cached, so a later lookup tries to create the payment
            // again.
            if (payment != null) {
                paymentCache.put(className, payment);
            }

            return payment;
        } else {
            Logger.e("invalid channel id");
            return null;
        }
    }

    /**
     * Returns null when the class can't be loaded, isn't an IPayment, or has no public no-argument
     * constructor, because every exception ends in the empty catch.
     */
    private static IPayment createPayment(Context context, ChannelConfig channelConfig) {
        IPayment payment = null;

        try {
            Class<?> clazz = null;
            // The built-in web payment has no class name in the config
            if (TextUtils.isEmpty(channelConfig.getClassName()) && "webpay".equals(channelConfig.getComponent())) {
                clazz = WebPayment.class;
            } else {
                clazz = context.getApplicationContext().getClassLoader().loadClass(channelConfig.getClassName());
            }

            if (clazz != null) {
                payment = (IPayment)clazz.getConstructor().newInstance();
            }
        } catch (Exception e) {
        }

        return payment;
    }

    public static void startPay(Context context, ChargeData chargeData, PayCallBack callback) {
        Logger.d("发起支付");
        // The callback is stored before the task is queued, so even an immediate failure from
        // ChargeTask finds it.
        payCallback = callback;
        ThreadUtils.runOnSubThread(new ChargeTask(chargeData, context));
    }

    public static void notifyResult(PayState payState, int errorCode, String channelErrorCode, String msg) {
        // Delivery always happens on the UI thread, whatever thread reports the result.
        ThreadUtils.runOnUiThread(new PayResultTask(payState, errorCode, msg, channelErrorCode));
    }

    public static void onResume(Activity activity) {
        IPayment payment = getCurrentPayment(activity);
        // The current channel is checked again with isSupported, so a payment that no longer
        // accepts it gets no resume call.
        if (payment != null && payment.isSupported(activity, currentChannel)) {
            payment.onResume(activity);
        }

    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        IPayment payment = getCurrentPayment(activity);
        if (payment != null && payment.isSupported(activity, currentChannel)) {
            // Let the extras be unparcelled with the application's class loader
            if (Build.VERSION.SDK_INT >= 26 && data != null) {
                Bundle extras = data.getExtras();
                // The loader is replaced only when it differs from the application's, leaving
                // matching extras untouched.
                if (extras != null && extras.getClassLoader() != activity.getApplicationContext().getClassLoader()) {
                    data.setExtrasClassLoader(activity.getApplicationContext().getClassLoader());
                }
            }

            payment.onActivityResult(activity, requestCode, resultCode, data);
        }

    }

    /**
     * Each cached payment gets onDestroy before the cache is emptied. Afterwards getChargeInfo
     * returns null, and results posted later find no callback and are dropped.
     */
    public static synchronized void onDestroy() {
        Iterator<Map.Entry<String, IPayment>> iterator = paymentCache.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry<String, IPayment> entry = iterator.next();
            IPayment payment = entry.getValue();
            if (payment != null) {
                payment.onDestroy();
            }
        }

        paymentCache.clear();
        currentComponent = null;
        currentChannel = null;
        payCallback = null;
        chargeInfo = null;
    }

    public static ChargeInfo getChargeInfo() {
        return chargeInfo;
    }

    public static boolean isCurrentComponent(Context context, String component) {
        // Without a recorded component, the current channel's mapping is compared instead. Unlike
        // getPaymentByChannel, this path does not record the component.
        if (TextUtils.isEmpty(currentComponent)) {
            if (channelComponents == null || channelComponents.size() == 0) {
                channelComponents = ChannelConfigLoader.loadChannelComponents(context);
            }

            String currentComp = channelComponents.get(currentChannel);
            return TextUtils.equals(component, currentComp);
        } else {
            return TextUtils.equals(currentComponent, component);
        }
    }

    public static void extraAction(Context context, Bundle bundle, IExtraActionCallBack callBack) {
        // A setLanguage action changes the locale used by LocaleUtils before the bundle is passed
        // to the payments; other actions go straight to them.
        if (bundle != null && "setLanguage".equals(bundle.getString("action", ""))) {
            LocaleUtils.setLanguage(bundle.getString("language", ""), bundle.getString("country", ""));
        }

        if (channelComponents == null || channelComponents.size() == 0) {
            channelComponents = ChannelConfigLoader.loadChannelComponents(context);
        }

        if (channelComponents != null) {
            Iterator<Map.Entry<String, String>> iterator = channelComponents.entrySet().iterator();

            // Visits every channel mapping, so a component listed for channels x and y that
            // supports both receives extraAction twice.
            while(iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                IPayment payment = getCachedPayment(context, entry.getValue());
                if (payment != null && payment.isSupported(context, entry.getKey())) {
                    payment.extraAction(context, bundle, callBack);
                }
            }
        }

    }

    static void performPay(Context context, ChargeData chargeData) {
        IPayment payment = getCurrentPayment(context);
        if (payment != null && payment.isSupported(context, currentChannel)) {
            // chargeInfo is replaced only once a supporting payment is found. A rejected charge is
            // therefore reported with whatever charge info was stored before.
            chargeInfo = chargeData.getChargeInfo();
            // An empty component on the charge is filled from the resolved one, so the callback's
            // ChargeInfo names the component that handled it.
            if (TextUtils.isEmpty(chargeInfo.getComponent())) {
                chargeInfo.setComponent(currentComponent);
            }

            payment.doPay(context, chargeData);
        } else {
            notifyResult(PayState.Fail, ErrorCode.PAYMENT_NOT_SUPPORTED, "", context.getApplicationContext().getString(Res.string.nd_pay_not_support_payment));
        }

    }
}
