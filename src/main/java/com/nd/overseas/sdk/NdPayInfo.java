/*
 * A mutable bean that carries one purchase's product, price, player and order fields between
 * callers. Each getter returns whatever its setter last stored. Nothing is derived, checked or
 * linked between fields. Strings stay null and ints stay 0 until they are set.
 */
package com.nd.overseas.sdk;

/**
 * One purchase. Prices and amounts are in cents. The nd order serial is the account server's id
 * for the order, set when the order is created.
 */
public class NdPayInfo {

    private String productId;
    private String productName;
    private String productList;
    private String payDescription;
    private String currency;
    private String region;
    private String serverId;
    private String roleId;
    /**
     * cooOrderSerial and ndOrderSerial are two separate order ids kept side by side; nothing here
     * compares them or fills one from the other.
     */
    private String cooOrderSerial;
    private String ndOrderSerial;
    /**
     * customData and notifyUrl are opaque strings: they are neither parsed nor checked, and null
     * stays null.
     */
    private String customData;
    private String notifyUrl;
    /**
     * The four int fields start at 0, so this class cannot tell an unset price, amount or count
     * from a real zero.
     */
    private int productPrice;
    private int productOrginalPrice;
    private int productAmount;
    private int productCount;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductList() {
        return productList;
    }

    public void setProductList(String productList) {
        this.productList = productList;
    }

    public String getPayDescription() {
        return payDescription;
    }

    public void setPayDescription(String payDescription) {
        this.payDescription = payDescription;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getCooOrderSerial() {
        return cooOrderSerial;
    }

    public void setCooOrderSerial(String cooOrderSerial) {
        this.cooOrderSerial = cooOrderSerial;
    }

    public String getNdOrderSerial() {
        return ndOrderSerial;
    }

    public void setNdOrderSerial(String ndOrderSerial) {
        this.ndOrderSerial = ndOrderSerial;
    }

    public String getCustomData() {
        return customData;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public int getProductPrice() {
        return productPrice;
    }

    /**
     * The int setters store any value as given, with no range or sign check; for example,
     * setProductPrice(-100) keeps -100.
     */
    public void setProductPrice(int productPrice) {
        this.productPrice = productPrice;
    }

    public int getProductOrginalPrice() {
        return productOrginalPrice;
    }

    public void setProductOrginalPrice(int productOrginalPrice) {
        this.productOrginalPrice = productOrginalPrice;
    }

    public int getProductAmount() {
        return productAmount;
    }

    public void setProductAmount(int productAmount) {
        this.productAmount = productAmount;
    }

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }
}
