/*
 * Fetches a stored user name and password without sending any request fields: execute() calls
 * send(), and parseResponse copies both reply strings into a LoginCredentials object.
 */
package com.nd.overseas.request.act;

import android.content.Context;

import com.nd.overseas.request.entity.LoginCredentials;
import com.nd.overseas.request.http.HttpResponse;
import com.nd.overseas.sdk.NdCallbackListener;

import java.util.HashMap;

/**
 * 请求用户的账号密码
 * 
 */

public class LoginByPasswordAct extends BaseRequestAct<LoginCredentials> {

    /**
     * @param listener
     *            执行后的返回接口
     */
    public LoginByPasswordAct(Context context, NdCallbackListener<LoginCredentials> listener) {
        super(context, listener);
    }

    @Override
    protected boolean parseResponse(HttpResponse response) {
        LoginCredentials credentials = new LoginCredentials(); 
        credentials.setUserName(response.getString("UserName"));
        credentials.setPassword(response.getString("Password"));

        // Unlike the other requests here, the listener receives the response's own code from
        // getCode() rather than a fixed 0, so callers can tell outcomes apart by that code.
        notifyListener(response, response.getCode(), credentials);
        return true;
    }

    @Override
    protected HashMap<String, String> buildParams() {
        return new HashMap<String, String>();
    }

    public int execute() {
        return send();
    }

    @Override
    protected int getMethod() {
        return 2;
    }

    @Override
    protected short getActionCode() {
        return 88;
    }
}
