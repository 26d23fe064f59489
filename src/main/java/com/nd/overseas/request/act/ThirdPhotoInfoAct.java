/*
 * Looks up third-party photo info for a comma-separated list of ids. buildParams turns the list
 * into a JSON array of objects, each holding one ThirdPhotoId. parseResponse passes the reply's
 * ThirdPhotoInfo array, with the result code, to the callback.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import android.text.TextUtils;

import com.nd.overseas.request.http.HttpResponse;
import com.nd.overseas.sdk.NdCallbackListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThirdPhotoInfoAct extends BaseRequestAct<JSONArray>{
	
	private String thirdPhotoIds;
	
	public ThirdPhotoInfoAct(Context context,
			NdCallbackListener<JSONArray> callback) {
		super(context, callback);
	}

	public int request(String thirdPhotoIds){
		this.thirdPhotoIds = thirdPhotoIds;
		return sendRequest();
	}

	@Override
	protected HashMap<String, String> buildParams() {
		// A null or empty id string yields a null map instead of an empty array.
		if (TextUtils.isEmpty(thirdPhotoIds)) {
			return null;
		}
		HashMap<String, String> map = new HashMap<String,String>();

		// For example, "a,b" becomes [{"ThirdPhotoId":"a"},{"ThirdPhotoId":"b"}], sent as one
		// string parameter. split drops trailing empty pieces, so "a,b," gives the same two
		// entries.
		String[] thirdPhotoIdArray = thirdPhotoIds.split(",");
		JSONArray infos = new JSONArray();
		for (int i = 0; i < thirdPhotoIdArray.length; i++) {
			JSONObject info = new JSONObject();
			try {
				info.put("ThirdPhotoId", thirdPhotoIdArray[i]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			infos.put(info);
		}
		map.put("ThirdPhotoInfo", infos.toString());
		return map;
	}

	@Override
	protected boolean parseResponse(HttpResponse response) {
		JSONArray infos = response.getJSONArray("ThirdPhotoInfo");
		notifyResult(response, response.getResultCode(), infos);
		return true;
	}

	@Override
	protected short getRequestCode() {
		return 103;
	}

	@Override
	protected int getRequestType() {
		return 0;
	}

}
