/*
 * Binds a third-party platform account by sending the platform type, OAuth parameters and an
 * optional extra value, then builds a PlatformBindInfo from the reply. request stores the inputs
 * and sends. parseResponse marks the info as bound and always reports result code 0 with it.
 */
package com.nd.overseas.request.act;

import android.content.Context;

import com.nd.overseas.request.http.HttpResponse;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.PlatformBindInfo;

import java.util.HashMap;

public class ThirdPlatformBindAct extends BaseRequestAct<PlatformBindInfo>
{
    private int thirdType;
    private String oAuthParams;
    /**
     * Sent as ActivityExtra only when non-null; an empty string is still sent.
     */
    private String activityExtra;

    public ThirdPlatformBindAct(Context context, NdCallbackListener<PlatformBindInfo> callback)
    {
        super(context, callback);
    }

    public int request(int thirdType, String oAuthParams, String extra)
    {
        this.thirdType = thirdType;
        this.oAuthParams = oAuthParams;
        this.activityExtra = extra;
        return sendRequest();
    }

    @Override
    protected HashMap<String, String> buildParams()
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ThirdPlatformType", String.valueOf(thirdType));
        params.put("OAuthParams", oAuthParams);
        if (activityExtra != null) {
            params.put("ActivityExtra", activityExtra);
        }
        return params;
    }

    @Override
    protected boolean parseResponse(HttpResponse response)
    {
        // OpenId from the reply becomes the third id. The type comes from the stored request
        // value, not from the reply.
        String openId = response.getString("OpenId");
        String addTime = response.getString("AddTime");
        String activityReceipt = response.getString("ActivityReceipt");

        PlatformBindInfo bindInfo = new PlatformBindInfo();
        // Always 1, the same value BindPlatformListAct treats as bound.
        bindInfo.setIsBind(1);
        bindInfo.setThirdType(thirdType);
        bindInfo.setThirdId(openId);
        bindInfo.setAddTime(addTime);
        bindInfo.setActivityReceipt(activityReceipt);
        notifyResult(response, 0, bindInfo);
        return true;
    }

    @Override
    protected short getRequestCode()
    {
        return 66;
    }

    @Override
    protected int getRequestType()
    {
        return 2;
    }
}
