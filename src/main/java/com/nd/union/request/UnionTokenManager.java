package com.nd.union.request;

import android.content.Context;
import android.text.TextUtils;

import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.model.UnionUserInfo;
import com.nd.union.util.SdkPreferences;

import org.json.JSONObject;

/**
 * The lifetime of the union token: when it was issued, for how long, and its refresh token. A
 * token counts as expired tokenExpireTime seconds (from ChannelConfig.json) before the server's
 * expiry, and is then refreshed (V3) before use.
 */
public class UnionTokenManager {
    private static final UnionTokenManager instance = new UnionTokenManager();
    private int expireMargin;
    private long tokenTime;
    private long expireIn;
    private String refreshToken;

    public static UnionTokenManager getInstance() {
        return instance;
    }

    public void init(int tokenExpireTime) {
        expireMargin = Math.max(0, tokenExpireTime);
    }

    public synchronized void updateTokenV3(UnionUserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        tokenTime = userInfo.tokenTime;
        refreshToken = userInfo.refreshToken;
        try {
            expireIn = Long.parseLong(userInfo.expireIn);
        } catch (Exception e) {
            expireIn = 0;
        }
    }

    /**
     * The V1 token is issued now and lasts expireSeconds.
     */
    public void updateTokenV1(UnionUserInfo userInfo, String expireSeconds) {
        userInfo.expireIn = expireSeconds;
        userInfo.tokenTime = System.currentTimeMillis() / 1000;
        updateTokenV3(userInfo);
    }

    /**
     * Whether the token has (nearly) expired; a token without a known lifetime never does.
     */
    public synchronized boolean isExpireIn() {
        return expireIn > 0 && System.currentTimeMillis() / 1000 >= tokenTime + expireIn - expireMargin;
    }

    public synchronized void clean() {
        tokenTime = 0;
        expireIn = 0;
        refreshToken = null;
    }

    /**
     * Answers 0 with the token to use: the given one, or a refreshed one when it expired.
     */
    public void checkToken(Context context, UnionUserInfo userInfo, String token, UnionCallback<String> callback) {
        if (userInfo == null || !isExpireIn()) {
            callback.callback(0, token);
        } else {
            refreshToken(context, callback);
        }
    }

    /**
     * Gets a new token with the refresh token (V3 only; V1 tokens are not refreshed: -2) and
     * stores it on the current user.
     */
    public void refreshToken(final Context context, final UnionCallback<String> callback) {
        final UnionUserInfo userInfo = UnionGameSDK.getUserInfo();
        if (!UnionRequest.isV3Api() || userInfo == null || TextUtils.isEmpty(refreshToken)) {
            callback.callback(-2, "");
            return;
        }
        UnionRequestV3.doRefreshToken(context, refreshToken, new UnionCallback<String>() {
            @Override
            public void callback(int code, String data) {
                String token = "";
                if (code == 0) {
                    try {
                        JSONObject json = new JSONObject(data);
                        token = json.getString("token");
                        userInfo.token = token;
                        userInfo.refreshToken = json.optString("refreshToken", userInfo.refreshToken);
                        userInfo.expireIn = json.optString("expireIn", userInfo.expireIn);
                        userInfo.tokenTime = System.currentTimeMillis() / 1000;
                        updateTokenV3(userInfo);
                        SdkPreferences.setUnionUserInfo(context, userInfo);
                    } catch (Exception e) {
                        code = -2;
                    }
                }
                callback.setResultCode(getResultCode());
                callback.setMessage(getMessage());
                callback.callback(code, token);
            }
        });
    }
}
