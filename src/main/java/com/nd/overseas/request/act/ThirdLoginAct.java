/*
 * Logs in through a third-party platform by sending the platform type and its OAuth parameters.
 * request stores both, plus a flag that chooses the timeout. Response handling comes from
 * BaseVoidRequestAct.
 */
package com.nd.overseas.request.act;

import android.content.Context;

import com.nd.overseas.internal.SdkContext;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.util.LogDebug;

import java.util.HashMap;

public class ThirdLoginAct extends BaseVoidRequestAct<Void>{

	private int thirdPlatformType;
	private String oAuthParams;
	/**
	 * When true and a global setting is loaded, getTimeout uses that setting's login timeout.
	 */
	private boolean useLoginTimeout; //使用登录超时

	public ThirdLoginAct(Context context, NdCallbackListener<Void> callback)
	{
		super(context, callback);
	}

	public int request(int thirdPlatformType,String oAuthParams, final boolean useLoginTimeout)
	{
		this.thirdPlatformType = thirdPlatformType;
		this.oAuthParams = oAuthParams;
		this.useLoginTimeout = useLoginTimeout;
		return sendRequest();
	}

	@Override
	protected HashMap<String, String> buildParams()
	{
		HashMap<String, String> params = new HashMap<String,String>();

		//第三方账号参数
		params.put("ThirdPlatformType", String.valueOf(thirdPlatformType));
		params.put("OAuthParams", oAuthParams);

		// 只记录参数名，不记录授权参数
		LogDebug.d("", "ThirdLoginAct getReqParam:" + params.keySet().toString(), null);
		return params;
	}

	@Override
    protected double getTimeout() {
	   // Otherwise, when the flag is off or no global setting exists, the inherited timeout is
	   // used.
	   if (useLoginTimeout) {
		   if (SdkContext.getInstance().getGlobalSetting() != null) {
			   return SdkContext.getInstance().getGlobalSetting().getLoginTimeOut();
		   }		   
	   }
       return super.getTimeout();
    }
	
    @Override
	protected short getRequestCode()
	{
		return 47;
	}

	@Override
	protected int getRequestType()
	{
		return 2;
	}

	@Override
	public int start() {
		// start sends nothing and returns the stored platform type, which is 0 until request sets
		// it.
		return thirdPlatformType;
	}
}
