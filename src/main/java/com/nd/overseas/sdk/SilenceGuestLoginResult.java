package com.nd.overseas.sdk;

/**
 * The outcome of a guest login the game ran silently before showing any login screen. The next
 * login uses it instead of logging in again. The listener holds the result message; extra holds
 * what the login returned besides the user.
 */
public class SilenceGuestLoginResult {

    private NdCallbackListener<NdUserInfo> listener;
    private String extra;

    public SilenceGuestLoginResult(NdCallbackListener<NdUserInfo> listener, String extra) {
        this.listener = listener;
        this.extra = extra;
    }

    public NdCallbackListener<NdUserInfo> getListener() {
        return listener;
    }

    public String getExtra() {
        return extra;
    }
}
