/*
 * Sends a game parameter and client GUID, and turns the reply's Url and AccessCookie into a
 * BindTokenInfo. request stores both values and sends. parseResponse always reports result code 0
 * with the built object and does not use the response's own code.
 */
package com.nd.overseas.request.act;

import android.content.Context;

import com.nd.overseas.request.entity.BindTokenInfo;
import com.nd.overseas.request.http.HttpResponse;
import com.nd.overseas.sdk.NdCallbackListener;

import java.util.HashMap;

public class GameParamAct extends BaseRequestAct<BindTokenInfo>{

	private String gameParam;
	private String clientGuid;
	
	public GameParamAct(Context context, NdCallbackListener<BindTokenInfo> callback) {
		super(context, callback);		
	}

	public int request(String gameParam,String clientGuid) {
		this.gameParam = gameParam;
		this.clientGuid = clientGuid;
		return sendRequest();
	}
	
	@Override
	protected HashMap<String, String> buildParams() {
		HashMap<String, String> params = new HashMap<String,String>();
		params.put("GameParam", this.gameParam);
		params.put("ClientGuid", this.clientGuid);
		return params;
	}

	@Override
	protected boolean parseResponse(HttpResponse response) {
		// Neither field is checked, so the BindTokenInfo holds whatever getString returns,
		// including for a missing key.
		String url = response.getString("Url");
		String token = response.getString("AccessCookie");
		BindTokenInfo tokenInfo = new BindTokenInfo(url, token);		
		notifyResult(response, 0, tokenInfo);
		return true;
	}

	@Override
	protected short getRequestCode() {
		return 98;
	}

	@Override
	protected int getRequestType() {
		return 2;
	}

}
