/*
 * Asks the server whether the password may be changed for an email or identity token. It returns
 * the reply's AllowChangePwd string together with the response's result code.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import android.text.TextUtils;

import com.nd.overseas.request.http.HttpResponse;
import com.nd.overseas.sdk.NdCallbackListener;

import java.util.HashMap;

public class ChangePasswordAct extends BaseRequestAct<String>
{

	private String email;

	private String identityToken;

	public ChangePasswordAct(Context context, NdCallbackListener<String> callback)
	{
		super(context, callback);
	}

	public int request(String email, String identityToken)
	{
		this.email = email;
		this.identityToken = identityToken;
		return sendRequest();
	}
	
	@Override
	protected HashMap<String, String> buildParams()
	{
		HashMap<String, String> map = new HashMap<String, String>();
		// Null or empty values are left out of the map, so either field may be sent alone or both
		// may be omitted.
		if (!TextUtils.isEmpty(this.email))
		{
			map.put("Email",this.email);
		}
		if (!TextUtils.isEmpty(this.identityToken))
		{
			map.put("IdentityToken",this.identityToken);
		}
		
		
		return map;
	}

	@Override
	protected boolean parseResponse(HttpResponse response)
	{
		// Passed on as the raw string; nothing here parses or checks it.
		String allowChangePwd = response.getString("AllowChangePwd");
		notifyResult(response,response.getResultCode(), allowChangePwd);
		return true;
	}

	@Override
	protected short getRequestCode()
	{
		return 58;
	}

	@Override
	protected int getRequestType()
	{
		return 2;
	}

}
