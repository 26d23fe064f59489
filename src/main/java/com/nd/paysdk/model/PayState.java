/*
 * The states a payment result can report through PayCallBack.
 */
package com.nd.paysdk.model;

/**
 * 支付状态
 */
public enum PayState {
	Success, Fail, Cancel, Paying, Unpay, Logout
}
