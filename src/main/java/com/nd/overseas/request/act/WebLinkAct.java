/*
 * Turns a JSON string of caller parameters into a request map and adds the device id and the
 * current language. The reply's Url and AccessCookie are wrapped in a BindTokenInfo, which is
 * always reported with result code 0.
 */
package com.nd.overseas.request.act;

import android.content.Context;

import com.nd.overseas.request.entity.BindTokenInfo;
import com.nd.overseas.request.http.HttpResponse;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdLanguageManager;
import com.nd.overseas.util.SdkUtil;

import java.util.HashMap;

public class WebLinkAct extends BaseRequestAct<BindTokenInfo> {

	private String jsonParams;
	
	public WebLinkAct(Context context, NdCallbackListener<BindTokenInfo> callback) {
		super(context, callback);		
	}

	public int request(String jsonParams) {
		this.jsonParams = jsonParams;
		return sendRequest();
	}
	
	@Override
	protected HashMap<String, String> buildParams() {
		// Every key from the caller's JSON is sent. ClientGuid and Language are put afterwards, so
		// they replace any caller keys with the same names.
		HashMap<String, String> params = (HashMap) SdkUtil.JsonStrToMap(jsonParams, true);
		params.put("ClientGuid", SdkUtil.getDeviceId(context) );
		params.put("Language", String.valueOf(NdLanguageManager.getLanguage(context)) );
		return params;
	}

	@Override
	protected boolean parseResponse(HttpResponse response) {
		String url = response.getString("Url");
		String token = response.getString("AccessCookie");
		BindTokenInfo tokenInfo = new BindTokenInfo(url, token);		
		notifyResult(response, 0, tokenInfo);
		return true;
	}

	@Override
	protected short getRequestCode() {
		return 105;
	}

	@Override
	protected int getRequestType() {
		return 2;
	}

}
