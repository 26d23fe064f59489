/*
 * Keeps the device's accounts as one JSON list under a single preferences key. Each read parses
 * and sorts the whole list. Each change reads the list, edits it in memory and writes it all back.
 * Saving first drops any entry with the same user name, so names stay unique among entries written
 * here.
 */
package com.nd.overseas.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The accounts that logged in on this device, one per user name, kept as JSON in the SDK's
 * preferences.
 */
public class AccountStore {

    private static final String PREFS = "nd_overseas_accounts";
    private static final String KEY_ACCOUNTS = "accounts";

    /**
     * The saved accounts, the last one to log in first.
     */
    public static List<AccountInfo> getAccounts(Context context) {
        String json = prefs(context).getString(KEY_ACCOUNTS, null);
        // A missing key gives null, and Gson also returns null for the text "null". Both cases
        // become an empty list.
        List<AccountInfo> accounts = json == null ? null
                : new Gson().<List<AccountInfo>>fromJson(json, new TypeToken<List<AccountInfo>>() {
                }.getType());
        if (accounts == null) {
            accounts = new ArrayList<>();
        }
        Collections.sort(accounts, new Comparator<AccountInfo>() {
            @Override
            public int compare(AccountInfo a, AccountInfo b) {
                // Comparing b to a orders by lastLoginTime descending. With a at 100 and b at 200
                // the result is positive, so b comes first.
                return Long.compare(b.getLastLoginTime(), a.getLastLoginTime());
            }
        });
        return accounts;
    }

    /**
     * Null when no account of that name is saved.
     */
    public static AccountInfo getAccount(Context context, String userName) {
        for (AccountInfo account : getAccounts(context)) {
            // Because the list is sorted, a repeated name yields its most recent entry.
            if (TextUtils.equals(account.getUserName(), userName)) {
                return account;
            }
        }
        return null;
    }

    public static boolean hasAccounts(Context context) {
        return !getAccounts(context).isEmpty();
    }

    /**
     * Replaces the saved account of the same user name, or adds it.
     */
    public static void saveAccount(Context context, AccountInfo account) {
        List<AccountInfo> accounts = getAccounts(context);
        removeByName(accounts, account.getUserName());
        // The new entry is appended at the end. Where it appears in later reads depends on its
        // lastLoginTime, not on this position.
        accounts.add(account);
        write(context, accounts);
    }

    public static void deleteAccount(Context context, String userName) {
        List<AccountInfo> accounts = getAccounts(context);
        removeByName(accounts, userName);
        write(context, accounts);
    }

    private static void removeByName(List<AccountInfo> accounts, String userName) {
        // Walking from the end lets remove(i) drop every match without skipping the element that
        // shifts into index i.
        for (int i = accounts.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(accounts.get(i).getUserName(), userName)) {
                accounts.remove(i);
            }
        }
    }

    private static void write(Context context, List<AccountInfo> accounts) {
        prefs(context).edit().putString(KEY_ACCOUNTS, new Gson().toJson(accounts)).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
