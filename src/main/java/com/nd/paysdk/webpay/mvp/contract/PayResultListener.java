package com.nd.paysdk.webpay.mvp.contract;

import android.content.Context;

import com.nd.paysdk.model.PayState;

/**
 * The web-pay view that records the result read from the return URL.
 */
public interface PayResultListener {
    Context getContext();

    void setPayResult(PayState payState, int code, String resultMessage);
}
