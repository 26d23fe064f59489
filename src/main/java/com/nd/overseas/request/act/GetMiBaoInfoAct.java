/*
 * Fetches the MiBao access cookie and URL with an empty parameter map: execute() calls the
 * inherited send(), and parseResponse reads the two reply fields into a MiBaoInfo, which goes to
 * the listener with code 0.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import android.text.TextUtils;

import com.nd.overseas.request.entity.MiBaoInfo;
import com.nd.overseas.request.http.HttpResponse;
import com.nd.overseas.sdk.NdCallbackListener;

import java.util.HashMap;

/**
 * 向网络请求与密保相关的信息
 * 
 */

public class GetMiBaoInfoAct extends BaseRequestAct<MiBaoInfo> {

    /**
     * @param listener
     *            执行后的返回接口
     */
    public GetMiBaoInfoAct(Context context, NdCallbackListener<MiBaoInfo> listener) {
        super(context, listener);
    }

    @Override
    protected boolean parseResponse(HttpResponse response) {
        String accessCookie = response.getString("AccessCookie");
        // 优先取MiBaoUrl，为空时取MiBaoURL
        String miBaoURL = response.getString("MiBaoUrl");
        // Either spelling of the URL key is accepted. If neither key holds text, MiBaoInfo gets
        // whatever the second lookup returned.
        if (TextUtils.isEmpty(miBaoURL)) {
            miBaoURL = response.getString("MiBaoURL");
        }
        notifyListener(response, 0, new MiBaoInfo(accessCookie, miBaoURL));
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
        return 96;
    }
}
