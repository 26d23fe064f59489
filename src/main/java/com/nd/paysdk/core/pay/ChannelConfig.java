package com.nd.paysdk.core.pay;

/**
 * One entry of raw/pay_channel_config: a payment component and the IPayment class that serves it.
 */
public final class ChannelConfig {
    private String className;
    private String component;

    public String getClassName() {
        return className;
    }

    public String getComponent() {
        return component;
    }
}
