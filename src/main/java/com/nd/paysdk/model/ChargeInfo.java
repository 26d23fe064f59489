/*
 * Carries one payment order's data as plain strings, with a getter for every field and a setter
 * for each field except PublicKey and Sign. No value is checked or parsed here.
 */
package com.nd.paysdk.model;

public class ChargeInfo {
    /**
     * Field names start with a capital letter, so code that maps data to fields by name must match
     * these exact spellings.
     */
    private String PayParams;
    /**
     * PublicKey and Sign have no setter, so no method of this class changes them after
     * construction.
     */
    private String PublicKey;
    private String Sign;
    private String Channel;
    private String OrderNo;
    private String Amount;
    private String ClientIp;
    private String Subject;
    private String Body;
    private String TimeExpire;
    private String Remark;
    private String Component;
    /**
     * Transient, so Java serialization skips this field, unlike the others.
     */
    private transient String channelErrorCode;

    public String getPayParams() {
        return PayParams;
    }

    public String getPublicKey() {
        return PublicKey;
    }

    public String getSign() {
        return Sign;
    }

    public String getChannel() {
        return Channel;
    }

    public String getOrderNo() {
        return OrderNo;
    }

    public String getAmount() {
        return Amount;
    }

    public String getClientIp() {
        return ClientIp;
    }

    public String getSubject() {
        return Subject;
    }

    public String getBody() {
        return Body;
    }

    public String getTimeExpire() {
        return TimeExpire;
    }

    public String getRemark() {
        return Remark;
    }

    public void setPayParams(String payParams) {
        PayParams = payParams;
    }

    public String getComponent() {
        return Component;
    }

    public void setComponent(String component) {
        Component = component;
    }

    public void setChannel(String channel) {
        Channel = channel;
    }

    public void setOrderNo(String orderNo) {
        OrderNo = orderNo;
    }

    /**
     * Amount is stored as text, and no format or range is checked.
     */
    public void setAmount(String amount) {
        Amount = amount;
    }

    public void setClientIp(String clientIp) {
        ClientIp = clientIp;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }

    public void setBody(String body) {
        Body = body;
    }

    public void setTimeExpire(String timeExpire) {
        TimeExpire = timeExpire;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    /**
     * 获取渠道错误码
     */
    public String getChannelErrorCode() {
        return channelErrorCode;
    }

    public void setChannelErrorCode(String channelErrorCode) {
        this.channelErrorCode = channelErrorCode;
    }
}
