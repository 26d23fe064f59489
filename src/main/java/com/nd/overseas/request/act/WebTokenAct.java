/*
 * Requests a web access token for a language, cooperation value and game type, adding the device
 * id and the current time in whole seconds. parseResponse wraps AccessToken and ResultData in a
 * BindTokenResponse, with null as its third value, and always reports code 0.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import android.util.Log;

import com.nd.overseas.request.entity.BindTokenResponse;
import com.nd.overseas.request.http.HttpResponse;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.util.SdkUtil;

import java.util.HashMap;

public class WebTokenAct extends BaseRequestAct<BindTokenResponse> {

	private String language;
	private String cooperation;
	private String gameType;
	
	public WebTokenAct(Context context, NdCallbackListener<BindTokenResponse> callback) {
		super(context, callback);		
	}

	public int request(String language, String cooperation, String gameType) {
		this.language = language;
		this.cooperation = cooperation;
		this.gameType = gameType;
		return sendRequest();
	}
	
	@Override
	protected HashMap<String, String> buildParams() {
		HashMap<String, String> map = new HashMap<String,String>();
		map.put("ClientGuid", SdkUtil.getDeviceId(context) );
		// Integer division drops the milliseconds, so 12345678 ms is sent as "12345".
		map.put("TimeStamp", String.valueOf(System.currentTimeMillis()/1000) );
		map.put("Language", language);
		map.put("Cooperation",cooperation);
		map.put("GameType",gameType);
		Log.e("GetWebTokenAct", "getReqParam:" + map.toString());
		return map;
	}

	@Override
	protected boolean parseResponse(HttpResponse response) {
		String accessToken = response.getString("AccessToken");
		String resultData = response.getString("ResultData");
		// 不记录访问令牌
		Log.e("GetWebTokenAct", "resultData=" + resultData);
		BindTokenResponse bindTokenResponse = new BindTokenResponse(accessToken, resultData, null);		
		notifyResult(response, 0, bindTokenResponse);
		return true;
	}

	@Override
	protected short getRequestCode() {
		return 101;
	}

	@Override
	protected int getRequestType() {
		return 2;
	}
	
}
