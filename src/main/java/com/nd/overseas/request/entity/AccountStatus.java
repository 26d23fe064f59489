package com.nd.overseas.request.entity;

/**
 * Whether the account has a password and a bound e-mail, and that e-mail.
 */
public class AccountStatus {

    private int isHavePwdInfo;
    private int isBindEmail;
    private String email;

    public AccountStatus(int isHavePwdInfo, int isBindEmail, String email) {
        this.isHavePwdInfo = isHavePwdInfo;
        this.isBindEmail = isBindEmail;
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
