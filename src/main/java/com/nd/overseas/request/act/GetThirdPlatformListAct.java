/*
 * Refreshes the list of third-party login platforms. buildParams sends the app ID, carrier and app
 * version. parseResponse refills the shared list in the SdkContext config and caches the raw JSON
 * through LocaleUtils, then notifies the listener with code 0 and no data. isPublicRequest returns
 * true for this request.
 */
package com.nd.overseas.request.act;

import android.content.Context;

import com.nd.overseas.internal.SdkContext;
import com.nd.overseas.request.http.HttpResponse;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.util.CarrierUtil;
import com.nd.overseas.util.LocaleUtils;
import com.nd.overseas.util.SdkUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * 获取第三方登陆平台列表
 */
public class GetThirdPlatformListAct extends BaseRequestAct<Void> {

    /**
     * @param listener
     *            执行后的返回接口
     */
    public GetThirdPlatformListAct(Context context, NdCallbackListener<Void> listener) {
        super(context, listener);
    }

    @Override
    protected boolean parseResponse(HttpResponse response) {
        JSONArray jsonArray = response.getJsonArray("ThirdPlatformList");

        if (jsonArray != null) {

            // The existing list object is cleared and refilled rather than replaced, so code
            // holding a reference to it sees the new entries.
            if (SdkContext.getInstance().getConfig().thirdLoginList == null) {
                SdkContext.getInstance().getConfig().thirdLoginList = new ArrayList<>();
            } else {
                SdkContext.getInstance().getConfig().thirdLoginList.clear();
            }

            SdkUtil.parseThirdLoginList(context, SdkContext.getInstance().getConfig().thirdLoginList, jsonArray);

            LocaleUtils.setCachedPlatforms(context, jsonArray.toString());

        } else {
            // When the reply has no list, a fixed literal is cached in place of the array text,
            // and the config list keeps its previous entries.
            LocaleUtils.setCachedPlatforms(context, "{[]}");
        }

        notifyListener(response, 0, null);
        return true;
    }

    @Override
    protected HashMap<String, String> buildParams() {

        // AppId is sent as "0" when no game parameters have been set.
        int appId = 0;
        if (SdkContext.getInstance().getGameParam() != null) {
            appId = SdkContext.getInstance().getGameParam().getAppId();
        }
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("AppId", String.valueOf(appId));
        param.put("Carrier", CarrierUtil.getCarrier(context));
        param.put("AppVersion", SdkUtil.getVersionName(context));
        return param;
    }

    public int execute() {
        return send();
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    @Override
    protected short getActionCode() {
        return 40;
    }

    @Override
    protected boolean isPublicRequest() {
        return true;
    }

}
