package com.nd.overseas.request.entity;

/**
 * A payment channel of the payment page. ExtraData is JSON: the countries with their pay ways
 * ({"country":[{"code","name","paymenthod":[{"code","name"}]}]}) or the prices in other currencies
 * ({"currencyAmount":[{"currency","amount"}]}).
 */
public class PaymentChannel {

    private String name;
    private String code;
    private String icon;
    private String extraData;

    public void setPayChannelName(String name) {
        this.name = name;
    }

    public void setPayChannelCode(String code) {
        this.code = code;
    }

    public void setPayChannelIcon(String icon) {
        this.icon = icon;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getName() {
        return name;
    }

    public String getChannel() {
        return code;
    }

    public String getChannelCode() {
        return code;
    }

    public String getExtra() {
        return extraData;
    }

    public String getCountryConfig() {
        return extraData;
    }
}
