/*
 * Stand-in for the Facebook SDK's AccessToken (see FacebookSdk): the signed-in user's token.
 */
package com.facebook;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final long expires;

    /**
     * Unlike the SDK, no app id or permissions, and expiry is epoch milliseconds.
     */
    public AccessToken(String token, String userId, long expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }
}
