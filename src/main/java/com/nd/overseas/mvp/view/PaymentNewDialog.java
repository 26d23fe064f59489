package com.nd.overseas.mvp.view;

import android.app.Activity;

import com.nd.overseas.internal.SdkContext;
import com.nd.overseas.request.entity.PaymentChannel;
import com.nd.overseas.sdk.NdPayInfo;
import com.nd.paysdk.PayCallBack;

import java.util.List;

/**
 * The new payment page of the themes other than "cop": the same countries and pay ways as the cop
 * theme's half-screen page, laid out under a display cutout only when the config says so.
 */
public class PaymentNewDialog extends PaymentHalfScreenDialog {

    public PaymentNewDialog(Activity activity, List<PaymentChannel> paymentList, NdPayInfo payInfo, PayCallBack callback) {
        super(activity, paymentList, payInfo, callback);
    }

    @Override
    protected boolean isDisplayInCutOut() {
        return SdkContext.getInstance().getConfig() != null && SdkContext.getInstance().getConfig().showNotch();
    }
}
