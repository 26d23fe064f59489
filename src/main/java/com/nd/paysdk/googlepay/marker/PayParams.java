/*
 * Parses the Google Play pay parameters of a charge once, in the constructor, with one
 * ParamParser.extractParam call per key; the values are final and only read afterwards.
 */
package com.nd.paysdk.googlepay.marker;

import android.text.TextUtils;

import com.nd.paysdk.googlepay.net.ParamParser;

/**
 * The Google Play part of a charge, ChargeInfo.PayParams, as "key=value" pairs joined by '&':
 * productId, orderCode, productType (inapp or subs), checkUrl (the notify URL) and accountId.
 */
public final class PayParams {
    private final String productId;
    private final String orderCode;
    private final String productType;
    private final String checkUrl;
    private final String accountId;

    public PayParams(String payParams) {
        productId = ParamParser.extractParam("productId", payParams);
        orderCode = ParamParser.extractParam("orderCode", payParams);
        productType = ParamParser.extractParam("productType", payParams);
        checkUrl = ParamParser.extractParam("checkUrl", payParams);
        accountId = ParamParser.extractParam("accountId", payParams);
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public String getProductType() {
        return productType;
    }

    public String getCheckUrl() {
        return checkUrl;
    }

    public String getAccountId() {
        return accountId;
    }

    /**
     * productType, checkUrl and accountId are not checked here, so parameters holding just a
     * productId and an orderCode pass.
     */
    public boolean isInvalid() {
        return TextUtils.isEmpty(productId) || TextUtils.isEmpty(orderCode);
    }
}
