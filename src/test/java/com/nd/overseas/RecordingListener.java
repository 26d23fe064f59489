/*
 * Records each SdkCallbackListener call as one string in the list it was given, and adds the user
 * name for onSwitch, the flag for onSessionIdRefresh and the url for onUploadLogRequestTime. The
 * list is held, not copied, so the test sees each line as soon as it is added.
 * AccountTransportTest checks lines such as "onSessionInvalid" against it.
 */
package com.nd.overseas;

import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.SdkCallbackListener;

import java.util.List;

/**
 * The game's listener of the account tests: each call goes to the list as one line.
 */
public class RecordingListener implements SdkCallbackListener {

    private final List<String> events;

    public RecordingListener(List<String> events) {
        this.events = events;
    }

    public void onLoginCancel() {
        events.add("onLoginCancel");
    }

    public void onRegister() {
        events.add("onRegister");
    }

    public void onSwitch(NdUserInfo userInfo) {
        // Reads the name from userInfo, so a null user would throw a NullPointerException here.
        events.add("onSwitch " + userInfo.getUserName());
    }

    public void onLogout() {
        events.add("onLogout");
    }

    public void onSessionIdRefresh(boolean refreshSuccess) {
        events.add("onSessionIdRefresh " + refreshSuccess);
    }

    public void onSessionInvalid() {
        events.add("onSessionInvalid");
    }

    public void logOnLoginCancel(String transId, String userId) {
        events.add("logOnLoginCancel");
    }

    public void logOnLoginFail(int failCode, String failMessage, String transId, String userId) {
        events.add("logOnLoginFail");
    }

    public void onUploadLogRequestTime(String url) {
        events.add("onUploadLogRequestTime " + url);
    }
}
