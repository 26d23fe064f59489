/*
 * Fetches the user's mobile number without sending any request fields: execute() calls send(), and
 * parseResponse hands the reply's UserMobile string to the listener with code 0.
 */
package com.nd.overseas.request.act;

import android.content.Context;

import com.nd.overseas.request.http.HttpResponse;
import com.nd.overseas.sdk.NdCallbackListener;

import java.util.HashMap;

/**
 * 获取用户的手机号
 * 
 */

public class GetUserMobileAct extends BaseRequestAct<String> {

    /**
     * @param listener
     *            执行后的返回接口
     */
    public GetUserMobileAct(Context context, NdCallbackListener<String> listener) {
        super(context, listener);
    }

    @Override
    protected boolean parseResponse(HttpResponse response) {
        // The string is passed on unchecked, so a reply without the field gives the listener what
        // getString returns for a missing key.
        notifyListener(response, 0, response.getString("UserMobile"));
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
        return 86;
    }
}
