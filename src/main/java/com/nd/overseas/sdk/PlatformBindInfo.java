package com.nd.overseas.sdk;

/**
 * One third-party platform of an account. Gson writes the fields under these names, and callers
 * read thirdType and activityReceipt from that JSON.
 */
public class PlatformBindInfo {

    private int thirdType;
    private int isBind;
    private String thirdId;
    private String addTime;
    private String thirdNick;
    private String activityReceipt;

    public int getThirdType() {
        return thirdType;
    }

    public void setThirdType(int thirdType) {
        this.thirdType = thirdType;
    }

    public void setIsBind(int isBind) {
        this.isBind = isBind;
    }

    public String getThirdId() {
        return thirdId;
    }

    public void setThirdId(String thirdId) {
        this.thirdId = thirdId;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getThirdNick() {
        return thirdNick;
    }

    public void setThirdNick(String thirdNick) {
        this.thirdNick = thirdNick;
    }

    public void setActivityReceipt(String activityReceipt) {
        this.activityReceipt = activityReceipt;
    }
}
