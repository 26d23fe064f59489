/*
 * Implements the IPay entry point by forwarding each call to the static PayManager, so all payment
 * state lives there and not in instances of this class. doPay sets up resources before handing the
 * charge to PayManager. Sign checks go to ChargeSignVerifier, and WeChat responses are dispatched
 * by reflection. The static helpers let payment components report a result and query the current
 * channel and component without holding an InnerPay.
 */
package com.nd.paysdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nd.paysdk.IExtraActionCallBack;
import com.nd.paysdk.IPay;
import com.nd.paysdk.PayCallBack;
import com.nd.paysdk.core.pay.PayManager;
import com.nd.paysdk.core.utils.ChargeSignVerifier;
import com.nd.paysdk.log.Logger;
import com.nd.paysdk.model.ChargeData;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;
import com.nd.paysdk.r.Res;

import java.lang.reflect.Method;

public class InnerPay implements IPay {
    public InnerPay() {
    }

    @Override
    public void doPay(Context context, ChargeData chargeData, PayCallBack callback) {
        // Res is initialised here, before the charge task starts, because that task and performPay
        // look up Res.string ids for their failure messages.
        Res.init(context);
        PayManager.startPay(context, chargeData, callback);
    }

    @Override
    public void onDestroy() {
        PayManager.onDestroy();
    }

    @Override
    public boolean isSupported(Context context, String channel) {
        // A channel counts as supported only if it maps to a component, that component's payment
        // can be created, and the payment itself accepts the channel.
        return PayManager.isChannelSupported(context, channel);
    }

    @Override
    public ChargeInfo getChargeInfo() {
        return PayManager.getChargeInfo();
    }

    @Override
    public void onResume(Activity activity) {
        PayManager.onResume(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PayManager.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public boolean checkSign(String content, String sign, boolean debug) {
        return ChargeSignVerifier.verifySign(content, sign, debug);
    }

    @Override
    public void setPayEnvironment(Context context, String channel, int environment) {
        // Looking up the current channel's payment also makes its component the current one when
        // none is, as a side effect of getPaymentByChannel.
        IPayment payment = PayManager.getPaymentByChannel(context, channel);
        if (payment != null) {
            payment.setPayEnvironment(environment);
        }
    }

    @Override
    public boolean handleWxResponseIntent(Activity activity) {
        // The WeChat payment module is optional, so it is loaded reflectively
        try {
            // Loads through the application's class loader; if the WeChat module is absent,
            // loadClass throws and the catch returns false.
            Class<?> wxPayClass = activity.getApplicationContext().getClassLoader().loadClass("com.nd.paysdk.wxpay.WXPayment");
            Method handleMethod = wxPayClass.getDeclaredMethod("handleResponseIntent", Activity.class);
            // handleResponseIntent is called as a static method with a null receiver. Its Boolean
            // result is unboxed, so a null return also throws inside the try and ends in false.
            return (Boolean) handleMethod.invoke(null, activity);
        } catch (Exception e) {
            Logger.e(e, "wx payment load failed");
            return false;
        }
    }

    @Override
    public void extraAction(Context context, Bundle bundle, IExtraActionCallBack callBack) {
        PayManager.extraAction(context, bundle, callBack);
    }

    public static void onComplete(PayState payState, int errorCode, String channelErrorCode, String msg) {
        // PayManager posts the result to the UI thread, so components may report from any thread.
        PayManager.notifyResult(payState, errorCode, channelErrorCode, msg);
    }

    public static String getChannel() {
        ChargeInfo chargeInfo = PayManager.getChargeInfo();
        // Returns an empty string, not null, before any charge info is set or after onDestroy has
        // cleared it.
        return chargeInfo != null ? chargeInfo.getChannel() : "";
    }

    public static boolean isCurrentComponent(Context context, String component) {
        return PayManager.isCurrentComponent(context, component);
    }
}
