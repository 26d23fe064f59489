package com.nd.overseas.util;

/**
 * The forms the account server accepts for a new account: a name of 6 to 20 letters, digits or
 * underscores, and a password of 6 to 16 visible ASCII characters.
 */
public class AccountValidator {

    public static boolean isValidAccount(String account) {
        return account != null && account.matches("[A-Za-z0-9_]{6,20}");
    }

    public static boolean isValidPassword(String password) {
        return password != null && password.matches("[\\x21-\\x7e]{6,16}");
    }
}
