/*
 * A mutable holder for the logged-in account. It keeps two lists of platforms, one bound and one
 * unbound. getThirdAccountList turns the bound list into a map from platform to nickname. toJson
 * writes a fixed subset of the fields for the game.
 */
package com.nd.overseas.sdk;

import com.nd.overseas.third.login.entity.Platform;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The logged-in account. thirdPlatformType is the platform it logged in with (-1: none);
 * bindThirdPlatformType is the platform it last bound. The bound and unbound platform lists come
 * from the server's platform list of the account.
 */
public class NdUserInfo {

    private String uin;
    private String userName;
    private String nickName;
    private String email;
    private String userCode;
    private String sessionId;
    private boolean guest;
    private boolean cacheLogin;
    /**
     * -1 means no platform. No Platform constant has code -1, so Platform.getPlatform(-1) returns
     * null.
     */
    private int thirdPlatformType = -1;
    private int bindThirdPlatformType = -1;
    /**
     * Both lists start empty and never null. Their getters return the live lists, so a caller's
     * edits change this user directly. To replace the contents, call the clean method and then the
     * add method.
     */
    private List<PlatformBindInfo> hasBindPlatformList = new ArrayList<>();
    private List<PlatformBindInfo> unBindPlatformList = new ArrayList<>();

    public String getUin() {
        return uin;
    }

    public void setUin(String uin) {
        this.uin = uin;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * userCode has no getter here; callers see it only through toJson.
     */
    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isGuest() {
        return guest;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    /**
     * True when this user was restored from the cache instead of coming from a login request.
     */
    public boolean isCacheLogin() {
        return cacheLogin;
    }

    public void setCacheLogin(boolean cacheLogin) {
        this.cacheLogin = cacheLogin;
    }

    public int getThirdPlatformType() {
        return thirdPlatformType;
    }

    public void setThirdPlatformType(int thirdPlatformType) {
        this.thirdPlatformType = thirdPlatformType;
    }

    public int getBindThirdPlatformType() {
        return bindThirdPlatformType;
    }

    public void setBindThirdPlatformType(int bindThirdPlatformType) {
        this.bindThirdPlatformType = bindThirdPlatformType;
    }

    public List<PlatformBindInfo> getHasBindPlatformList() {
        return hasBindPlatformList;
    }

    public void addHasBindPlatform(PlatformBindInfo info) {
        hasBindPlatformList.add(info);
    }

    public void cleanHasBindPlatform() {
        hasBindPlatformList.clear();
    }

    public List<PlatformBindInfo> getUnBinPlatformList() {
        return unBindPlatformList;
    }

    public void addUnBindPlatform(PlatformBindInfo info) {
        unBindPlatformList.add(info);
    }

    public void cleanUnBindPlatform() {
        unBindPlatformList.clear();
    }

    /**
     * The bound platforms with the nick the account has on each, built from the bound list.
     */
    public HashMap<Platform, String> getThirdAccountList() {
        // For example, if the bound list holds thirdType 1 with nick "Ann" and thirdType 42 with
        // nick null, the result is {FACEBOOK="Ann"}, and 42 is skipped because getPlatform returns
        // null for it. When two entries share a thirdType, the later put replaces the earlier one.
        // A null nick is stored as "".
        HashMap<Platform, String> accounts = new HashMap<>();
        for (PlatformBindInfo info : hasBindPlatformList) {
            Platform platform = Platform.getPlatform(info.getThirdType());
            if (platform != null) {
                accounts.put(platform, info.getThirdNick() != null ? info.getThirdNick() : "");
            }
        }
        return accounts;
    }

    /**
     * The user as the game sees it; null if it cannot be built.
     */
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            // org.json's put with a null value drops the key, so an unset uin, name or email is
            // missing from the JSON rather than written as null.
            json.put("uin", uin);
            json.put("userName", userName);
            json.put("nickName", nickName);
            json.put("email", email);
            json.put("userCode", userCode);
            // The key is "isGuest", not "guest". sessionId, cacheLogin and both platform lists are
            // left out of the JSON, while an unset platform type is written as -1.
            json.put("isGuest", guest);
            json.put("thirdPlatformType", thirdPlatformType);
            json.put("bindThirdPlatformType", bindThirdPlatformType);
            return json;
        } catch (JSONException e) {
            return null;
        }
    }
}
