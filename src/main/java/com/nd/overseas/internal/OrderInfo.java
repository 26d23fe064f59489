/*
 * Plain mutable holder for one order's product data, serial, result code, status, message,
 * channel, token, extra info, outcome flags and raw bytes, with no behaviour.
 */
package com.nd.overseas.internal;

import com.nd.overseas.third.login.entity.LoginConfig;

import java.util.List;

public class OrderInfo {
    public String productName;
    public String orderSerial;
    public String productId;
    public List<LoginConfig> products;
    public int code;
    public int status;
    public String message;
    public String channel;
    public String token;
    public String extraInfo;
    public boolean isSuccess;
    public boolean isCancelled;
    public boolean isRetryable;
    public byte[] rawData;
}
