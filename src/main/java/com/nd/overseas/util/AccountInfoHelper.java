package com.nd.overseas.util;

import android.text.TextUtils;

import com.nd.overseas.internal.SdkContext;
import com.nd.overseas.mvp.view.AccountInfoDialog;
import com.nd.overseas.mvp.view.iview.BaseView;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;

import org.json.JSONObject;

/**
 * Shows a new account's name and password before the login ends.
 */
public class AccountInfoHelper {

    /** The code a login gets when no user came of it. */
    static final int CODE_NO_USER = -1;

    /**
     * saveToAlbum: the account is saved to the album as a picture, and saveTipRes is toasted.
     * The callback gets the user when the player closes the dialog.
     */
    public static void showAccountInfoDialog(BaseView view, int saveTipRes, String title, String userName, String password, boolean saveToAlbum,
                                             NdCallbackListener<NdUserInfo> callback) {
        new AccountInfoDialog(view.getActivityContext(), title, userName, password, saveToAlbum ? saveTipRes : 0, callback).show();
    }

    /**
     * Ends a login with the result of the game's silent guest login. extra is the JSON of a new
     * guest account, {"UserName":...,"Password":...}, whose name and password are shown first
     * when the config saves accounts as pictures; empty when the guest account was not new.
     */
    public static void handleSilenceLogin(BaseView view, String extra, NdCallbackListener<NdUserInfo> listener) {
        if (SdkContext.getInstance().getUserInfo() == null) {
            listener.callback(CODE_NO_USER, null);
            return;
        }
        JSONObject account = new JSONObject();
        try {
            if (!TextUtils.isEmpty(extra)) {
                account = new JSONObject(extra);
            }
        } catch (Exception e) {
            LogDebug.w("AccountInfoHelper", "silent login extra is no JSON: " + extra, view.getActivityContext());
        }
        finishLogin(view, account.optString("UserName"), account.optString("Password"), listener);
    }

    /**
     * Ends a login with the logged-in user (0). A new account, one that comes with its password,
     * is shown with its name and password first when the config saves accounts as pictures.
     */
    public static void finishLogin(BaseView view, String userName, String password, NdCallbackListener<NdUserInfo> callback) {
        if (!TextUtils.isEmpty(password) && SdkContext.getInstance().getConfig().isShowScreenshot()) {
            showAccountInfoDialog(view, Res.string.nd_account_register_save_to_album,
                    LanguageUtils.getString(view.getActivityContext(), Res.string.nd_account_info_title), userName, password, true, callback);
        } else {
            callback.callback(0, SdkContext.getInstance().getUserInfo());
        }
    }
}
