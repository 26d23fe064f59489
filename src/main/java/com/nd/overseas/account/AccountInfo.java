package com.nd.overseas.account;

/**
 * An account saved on this device. The password is kept in the salted form the server takes;
 * loginType is 0 for a guest, 1 for an account, 2 for a third-party login.
 */
public class AccountInfo {

    private String userName;
    private String password;
    private String uin;
    private String nickName;
    private int thirdPlatformType = -1;
    private int loginType;
    private int loginCount;
    private long lastLoginTime;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUin(String uin) {
        this.uin = uin;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setThirdPlatformType(int thirdPlatformType) {
        this.thirdPlatformType = thirdPlatformType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getLoginCount() {
        return loginCount;
    }

    public void setLoginCount(int loginCount) {
        this.loginCount = loginCount;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }
}
