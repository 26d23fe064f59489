package com.nd.overseas.sdk;

/**
 * The game's listener for account events that happen outside a login call.
 */
public interface SdkCallbackListener {

    void onLoginCancel();

    void onRegister();

    void onSwitch(NdUserInfo userInfo);

    void onLogout();

    void onSessionIdRefresh(boolean refreshSuccess);

    /**
     * The server no longer accepts the session; the game has to log in again.
     */
    void onSessionInvalid();

    void logOnLoginCancel(String transId, String userId);

    void logOnLoginFail(int failCode, String failMessage, String transId, String userId);

    /**
     * A request to the account server failed; url is the address it went to.
     */
    void onUploadLogRequestTime(String url);
}
