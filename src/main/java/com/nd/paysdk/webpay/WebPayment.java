package com.nd.paysdk.webpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.nd.paysdk.IExtraActionCallBack;
import com.nd.paysdk.core.IPayment;
import com.nd.paysdk.core.InnerPay;
import com.nd.paysdk.model.ChargeData;
import com.nd.paysdk.model.ErrorCode;
import com.nd.paysdk.model.PayState;
import com.nd.paysdk.r.Res;
import com.nd.paysdk.utils.ThreadUtils;

import org.json.JSONObject;

public class WebPayment implements IPayment {



    @Override
    public boolean isSupported(Context context, String channel) {
        if(TextUtils.equals("adyen_web", channel)){
            //adyen_web 需要 API >= 18
            return Build.VERSION.SDK_INT >= 18;
        }else{
            // Every channel other than adyen_web is supported on any API level.
            return true;
        }

    }

    @Override
    public void setPayEnvironment(int environment) {

    }

    @Override
    public void doPay(Context context, ChargeData chargeData) {

        if (!isSupported(context, chargeData.getChargeInfo().getChannel())) {
            // An unsupported channel stops the payment with PAYMENT_NOT_SUPPORTED before the
            // parameters are read.
            InnerPay.onComplete(PayState.Fail, ErrorCode.PAYMENT_NOT_SUPPORTED, "", context.getApplicationContext().getString(Res.string.nd_pay_not_support_payment));
            return;
        }

        String payParams = chargeData.getChargeInfo().getPayParams();
        Log.d("ndpaysdk", "payParams=" + payParams);

        if (!TextUtils.isEmpty(payParams)) {
            String lowerParams = payParams.toLowerCase();
            if (lowerParams.startsWith("http://") || lowerParams.startsWith("https://")) {
                ThreadUtils.runOnUiThread(new OpenUrlTask(this, context, payParams));
            } else if (payParams.startsWith("{") && payParams.endsWith("}")) {

                try {
                    // The JSON is parsed on the calling thread, so malformed JSON is reported here
                    // as invalid channel and no dialog is opened.
                    final JSONObject params = new JSONObject(payParams);

                    ThreadUtils.runOnUiThread(new OpenWebDialogTask(this, context, params));
                } catch (Exception e) {
                    InnerPay.onComplete(PayState.Fail, -1, "", context.getApplicationContext().getString(Res.string.nd_error_channel_invalid));
                    e.printStackTrace();
                }


            } else {
                InnerPay.onComplete(PayState.Fail, -1, "", context.getApplicationContext().getString(Res.string.nd_error_channel_invalid));
                //params error
            }
        } else {
            // An empty or null parameter string gets a separate pay-params-invalid message rather
            // than the invalid-channel one.
            InnerPay.onComplete(PayState.Fail, -1, "", context.getApplicationContext().getString(Res.string.nd_error_pay_params_invalid));
        }

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void extraAction(Context context, Bundle extra, IExtraActionCallBack callBack) {

    }

    @Override
    public void onDestroy() {

    }
}
