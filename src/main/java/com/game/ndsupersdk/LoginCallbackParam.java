/*
 * Plain data holder passed to Callback.OnLogin; its fields are public and set directly, and each
 * getter returns its field unchanged with no defaults.
 */
package com.game.ndsupersdk;

public class LoginCallbackParam {
    public int code;
    public String msg;

    public String accountId;
    public String accountName;
    public String accessToken;
    public String accessTokenSecret;
    public String loginTransId;

    public int GetCode(){return code;}
    public String GetMsg(){return msg;}
    public String GetAccountId(){return accountId;}
    public String GetAccountName(){return accountName;}
    public String GetAccessToken(){return accessToken;}
    public String GetAccessTokenSecret(){return accessTokenSecret;}
    public String GetLoginTransId(){return loginTransId;}
}
