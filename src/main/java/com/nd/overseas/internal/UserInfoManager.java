/*
 * Starts the server request that reloads the logged-in user, through one shared instance made on
 * first use, and passes the request's code and result text on to the caller's listener.
 */
package com.nd.overseas.internal;

import android.content.Context;

import com.nd.overseas.request.act.UserInfoRefreshAct;
import com.nd.overseas.sdk.NdCallbackListener;

/**
 * Reloads the logged-in user from the server.
 */
public class UserInfoManager {

    private static UserInfoManager instance;

    public static synchronized UserInfoManager getInstance() {
        if (instance == null) {
            instance = new UserInfoManager();
        }
        return instance;
    }

    /**
     * The callback gets the server's result code and message.
     */
    public void refreshUserInfo(Context context, final NdCallbackListener<String> callback) {
        new UserInfoRefreshAct(context, new NdCallbackListener<Void>() {
            @Override
            public void callback(int code, Void data) {
                // getResult here is the request listener's own result; it is copied before the
                // call so the caller can also read it through getResult inside callback.
                callback.setResult(getResult());
                callback.callback(code, getResult());
            }
        }).start();
    }
}
