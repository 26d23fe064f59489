/*
 * Submits an email registration step with the emailed check code, an optional password and an
 * optional one-time token. It hands the reply's OneTimeToken, with the server's result code, to
 * the callback. submit stores the four values and sends, and buildParams decides which of them go
 * out.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import android.text.TextUtils;

import com.nd.overseas.request.http.HttpResponse;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.util.serect.SecretCodec;

import java.util.HashMap;

public class EmailRegisterAct extends BaseRequestAct<String>
{

	private String email;

	private String emailCode;

	private String oneTimeToken;

	private String password;

	public EmailRegisterAct(Context context, NdCallbackListener<String> callback)
	{
		super(context, callback);
	}
	
	public int submit(String email, String emailCode, String password,String oneTimeToken)
	{
		this.email = email;
		this.emailCode = emailCode;
        this.password = password;
        this.oneTimeToken = oneTimeToken;
		return sendRequest();
	}
	
	@Override
	protected HashMap<String, String> buildParams()
	{
		HashMap<String, String> map = new HashMap<String, String>();
		// Email is left out when null or empty. EmailCheckCode is always put, even when it is
		// null.
		if (!TextUtils.isEmpty(this.email))
			map.put("Email",this.email);
		map.put("EmailCheckCode",this.emailCode);
		if (oneTimeToken!=null && !oneTimeToken.equals("")) {
			map.put("OneTimeToken",oneTimeToken);
		}
		// The password is encrypted with SecretCodec and sent as PasswordDes only when it is
		// non-null and non-empty, so a step without a password sends no password field.
		if (this.password!=null && !password.equals(""))
			map.put("PasswordDes", SecretCodec.encrypt(password));
		
		
		
		return map;
	}

	@Override
	protected boolean parseResponse(HttpResponse response)
	{
		String oneTimeToken = response.getString("OneTimeToken");
		notifyResult(response, response.getResultCode(), oneTimeToken);
		return true;
	}


	@Override
	protected short getRequestCode()
	{
		return 59;
	}

	@Override
	protected int getRequestType()
	{
		return 2;
	}

}
