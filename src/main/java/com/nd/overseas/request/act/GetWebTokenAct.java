/*
 * Requests a web access token. requestWebToken stores the game parameter string and calls send(),
 * and buildParams pairs it with the device ID from SdkUtil as ClientGuid. parseResponse wraps
 * AccessToken and ResultData in a BindTokenResponse, with null as its third value, for the
 * listener with code 0.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import android.util.Log;

import com.nd.overseas.request.entity.BindTokenResponse;
import com.nd.overseas.request.http.HttpResponse;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.util.SdkUtil;

import java.util.HashMap;

/**
 * 以设备标识作为ClientGuid请求Web令牌
 */

public class GetWebTokenAct extends BaseRequestAct<BindTokenResponse> {

	private String gameParam;
	
    public GetWebTokenAct(Context context, NdCallbackListener<BindTokenResponse> listener) {
        super(context, listener);
    }

    public int requestWebToken(String gameParam) {
    	this.gameParam = gameParam;
    	
        return send();
    }
    
	@Override
	protected HashMap<String, String> buildParams() {
		HashMap<String, String> param = new HashMap<String, String>();
        // ClientGuid is always the device ID read at build time, and callers cannot supply their
        // own; GetWebTokenWithGuidAct takes it as an argument instead.
        param.put("ClientGuid", SdkUtil.getDeviceId(context));
        param.put("GameParam", gameParam);
		
		return param;
	}

	@Override
	protected boolean parseResponse(HttpResponse response) {
		String accessToken = response.getString("AccessToken");
		String resultData = response.getString("ResultData");
		// 不在日志中输出令牌本身
		Log.e("GetWebTokenAct", "accessToken=" + (accessToken != null ? "***" : null) + ";resultData=" + resultData);
		
		notifyListener(response, 0, new BindTokenResponse(accessToken, resultData, null));
		
		return true;
	}

	@Override
	protected int getMethod() {
		return 2;
	}

	@Override
	protected short getActionCode() {
		return 91;
	}

}
