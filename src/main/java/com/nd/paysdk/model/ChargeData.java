package com.nd.paysdk.model;

/**
 * The server's answer to an order: an error code and message, or the charge to pay. Field names
 * are the JSON names, like ChargeInfo's.
 */
public class ChargeData {
	private int ErrorCode;
	private String Msg;
	private ChargeInfo ChargeInfo;
	private String ExtraInfo;

	public int getErrorCode() {
		return ErrorCode;
	}

	public String getMsg() {
		return Msg;
	}

	public ChargeInfo getChargeInfo() {
		return ChargeInfo;
	}

	public boolean valid() {
		return ErrorCode == 0 && ChargeInfo != null;
	}

	public String getExtraInfo() {
		return ExtraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		ExtraInfo = extraInfo;
	}
}
