/*
 * Fetches the third-party platform list for a user name and rebuilds the bound and unbound
 * platform lists on the shared NdUserInfo held by SdkContext. request stores the user name and
 * sends. buildParams sends it with the carrier. parseResponse clears both lists and then files
 * each recognized entry into one of them by its IsBind flag. Finally it reports the response's
 * result code with no payload, so callers read the lists from the user info.
 */
package com.nd.overseas.request.act;

import android.content.Context;

import com.nd.overseas.internal.SdkContext;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.PlatformBindInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.request.http.HttpResponse;
import com.nd.overseas.util.CarrierUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindPlatformListAct  extends BaseRequestAct<Void> {

    /**
     * Set by request before sending, because buildParams reads it from this field.
     */
    private String userName;
    
    public BindPlatformListAct(Context context, NdCallbackListener<Void> callback) {
        super(context, callback);
    }
    
    public int request(String userName) {
        this.userName = userName;
        return sendRequest();
    }

    @Override
    protected HashMap<String, String> buildParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("UserName", userName);
        params.put("Carrier", CarrierUtil.getCarrier(context));
        return params;
    }
    
    @Override
    protected boolean parseResponse(HttpResponse response) {
        
        // When no user info is present, nothing is stored, but the callback is still notified
        // below.
        NdUserInfo userInfo = SdkContext.getInstance().getUserInfo();
        if (userInfo != null) {
            // The lists are cleared first so that a reply replaces the previous lists rather than
            // appending to them. A null list is left as it is.
            if (userInfo.getHasBindPlatformList() != null) {
                userInfo.cleanHasBindPlatform();
            }
            
            if (userInfo.getUnBinPlatformList() != null) {
                userInfo.cleanUnBindPlatform();
            }
            
            JSONArray array = response.getJSONArray("ThirdPlatformList");
            if (array != null) {
                try {
                    int length = array.length(); 
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        PlatformBindInfo bindInfo = new PlatformBindInfo();
                        // Entries without ThirdType get -1. Entries whose type
                        // Platform.getPlatform does not recognize are skipped entirely.
                        int thirdType = jsonObject.optInt("ThirdType", -1);
                        if (Platform.getPlatform(thirdType) == null) {
                            continue;
                        }
                        
                        int isBind = jsonObject.optInt("IsBind", 0);
                        bindInfo.setThirdType(thirdType);
                        bindInfo.setIsBind(isBind);
                        bindInfo.setThirdId(jsonObject.optString("ThirdId", ""));
                        bindInfo.setAddTime(jsonObject.optString("AddTime", ""));
                        bindInfo.setThirdNick(jsonObject.optString("ThirdNick", ""));
                        
                        // Only an IsBind of exactly 1 counts as bound. A value of 0, a missing
                        // flag or any other value puts the entry in the unbound list.
                        if (isBind == 1) {
                            userInfo.addHasBindPlatform(bindInfo);
                        } else {
                            userInfo.addUnBindPlatform(bindInfo);
                        }
                    } 
                 } catch (JSONException e) {
                    // A malformed entry ends the loop, and entries added before it stay in the
                    // lists.
                    e.printStackTrace();
                }
                
            } else {
                if (userInfo.getHasBindPlatformList() != null) {
                    userInfo.cleanHasBindPlatform();
                }
                if (userInfo.getUnBinPlatformList() != null) {
                    userInfo.cleanUnBindPlatform();
                }

            }
        }

        // The payload is null; the result lives in the user info's lists.
        notifyResult(response, response.getResultCode(), null);

        return true;
    }

    @Override
    protected short getRequestCode() {

        return 83;
    }

    @Override
    protected int getRequestType() {
        return 0;
    }
}
