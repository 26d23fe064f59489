package com.nd.overseas.request.entity;

import java.util.List;

/**
 * The payment page of a product: whether it is on, how it is shown (0: pay with the first channel
 * at once, 1: let the player choose), and its channels.
 */
public class PaymentPageInfo {

    private int enableStatus;
    private int pageType;
    private List<PaymentChannel> paymentChannels;

    public void setEnableStatus(int enableStatus) {
        this.enableStatus = enableStatus;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public void setPaymentChannels(List<PaymentChannel> paymentChannels) {
        this.paymentChannels = paymentChannels;
    }

    public int getDisplayType() {
        return pageType;
    }

    public List<PaymentChannel> getChannelList() {
        return paymentChannels;
    }
}
