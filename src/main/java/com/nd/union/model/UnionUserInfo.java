/*
 * Holds a logged-in user's account and token data and converts it to and from a flat JSON object
 * that uses the same keys in both directions.
 */
package com.nd.union.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class UnionUserInfo implements Serializable {

    public String accountId;
    public String token;
    public String extra;
    public int platform;
    public String moreUserInfo;
    public String loginTransId;
    public String refreshToken;
    public String expireIn;
    public long tokenTime;
    /**
     * Not read by parse and not written by toString, so this flag is lost whenever the object goes
     * through its JSON form.
     */
    public boolean isCacheLogin;

    /**
     * Returns null for null, empty or malformed input. Missing keys fall back to empty strings,
     * except moreUserInfo, which defaults to {}, and platform and tokenTime, which default to 0.
     */
    public static UnionUserInfo parse(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        try {
            UnionUserInfo user = new UnionUserInfo();
            JSONObject json = new JSONObject(jsonStr);
            user.accountId = json.optString("accountId", "");
            user.token = json.optString("token", "");
            user.extra = json.optString("extra", "");
            user.platform = json.optInt("platform");
            user.moreUserInfo = json.optString("moreUserInfo", "{}");
            user.loginTransId = json.optString("loginTransId", "");
            user.refreshToken = json.optString("refreshToken", "");
            user.expireIn = json.optString("expireIn", "");
            user.tokenTime = json.optLong("tokenTime", 0);
            return user;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes exactly the keys parse reads. A null field is dropped by put, so parse(toString())
     * brings it back as its default, and every other field except isCacheLogin round-trips.
     */
    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject();
            json.put("accountId", accountId);
            json.put("token", token);
            json.put("extra", extra);
            json.put("platform", platform);
            json.put("moreUserInfo", moreUserInfo);
            json.put("loginTransId", loginTransId);
            json.put("refreshToken", refreshToken);
            json.put("expireIn", expireIn);
            json.put("tokenTime", tokenTime);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
