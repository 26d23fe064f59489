package com.nd.overseas.third.login;

/**
 * The end of a third-party sign-in.
 */
public interface ThirdLoginCallback {

    /**
     * oauthParams is what the account server needs to check the sign-in (sent as OAuthParams).
     */
    void onSuccess(String oauthParams);

    void onCancel();

    void onError(int code, String message, String detail);
}
