/*
 * Builds a device registration request from a UUID, user name, password and optional device
 * identifiers, and encrypts the password before it goes into the map. Response handling comes from
 * BaseVoidRequestAct. request stores the five values and sends.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import android.text.TextUtils;

import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.util.serect.SecretCodec;

import java.util.HashMap;

public class DeviceRegisterAct extends BaseVoidRequestAct<Void>{

	private String uuid;
	private String userName;
	private String password;
	private String uniDeviceId;
    private String deviceIdentifier;
	
	public DeviceRegisterAct(Context context, NdCallbackListener<Void> callback) {
		super(context, callback);
	}
		
	public int request(String uuid,String userName,String password,String uniDeviceId,String deviceIdentifier){
		this.uuid = uuid;
		this.userName = userName;
		this.password = password;
		this.uniDeviceId = uniDeviceId;
		this.deviceIdentifier = deviceIdentifier;
		return sendRequest();
	}

	@Override
	protected HashMap<String, String> buildParams() {
		HashMap<String, String> params = new HashMap<String,String>();
		params.put("UUID",this.uuid);
		params.put("UserName",this.userName);
		// Both device identifiers are omitted when null or empty, while UUID and UserName are
		// always put.
		if(!TextUtils.isEmpty(deviceIdentifier)){
			params.put("DeviceIdentifier",this.deviceIdentifier);
		}
		if(!TextUtils.isEmpty(uniDeviceId)){
			params.put("UniDeviceId",this.uniDeviceId);
		}
        // Only the SecretCodec output is sent, under PasswordDes.
        params.put("PasswordDes", SecretCodec.encrypt(this.password));

		return params;
	}

	@Override
	protected short getRequestCode() {
		return 89;
	}

	@Override
	protected int getRequestType() {
		return 2;
	}

	/**
	 * start returns -1 and sends nothing; request is the path that sends.
	 */
	@Override
    public int start() {
        return -1;
    }


}
