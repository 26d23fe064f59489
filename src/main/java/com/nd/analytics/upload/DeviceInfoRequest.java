/*
 * Builds and sends the device-info request, and turns its reply into the session state that later
 * events use. The constructor puts the extra JSON, the SDK and channel settings and the device
 * facts into one JSON object and stores its text as the entity's extra. createRequest sends it
 * through DeviceRequest with this object as the reply handler. A reply carrying a session id is
 * saved to ConstantParam before the caller's callback hears of success.
 */
package com.nd.analytics.upload;

import android.content.Context;
import android.text.TextUtils;

import com.nd.analytics.common.utils.device.DeviceHelper;
import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.model.entity.BaseSingleEntity;
import com.nd.analytics.net.http.callback.UploadCallback;
import com.nd.analytics.net.http.request.SendCallback;
import com.nd.analytics.sdk.core.StatDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the device info; the reply opens the session, whose id and identity code every event
 * then carries.
 */
public class DeviceInfoRequest extends BaseUploadTask<BaseSingleEntity> {

    private UploadCallback callback;

    public DeviceInfoRequest(Context pContext, String deviceType, String sdkVersion, String sdkSessionId, String extraJson) {
        super(pContext, sdkSessionId, extraJson);
        final JSONObject device = new JSONObject();
        try {
            // new JSONObject throws on a null or malformed extra. The catch then skips every put
            // after this one, so device_type, sdk_version and the channel fields are left out as
            // well.
            device.put("extra", new JSONObject(extraJson));
            device.put("device_type", deviceType);
            device.put("sdk_version", sdkVersion);
            device.put("channel", ConstantParam.channel);
            device.put("ad_channel", ConstantParam.adChannel);
            device.put("upload_mac", ConstantParam.uploadMac);
            device.put("upload_client_ip", ConstantParam.uploadClientIp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DeviceHelper.getDeviceInfo(pContext, new DeviceHelper.OnDeviceInfoListener() {
            @Override
            public void onDeviceInfo(String androidId, String brand, String model, String osVersion, String type) {
                try {
                    device.put("android_id", androidId).put("brand", brand).put("model", model).put("os_version", osVersion);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The extra is taken from device at this point, so it holds only the fields the listener
        // had added by then.
        entity.setExtra(device.toString());
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected SendCallback createRequest() {
        // With this object as the callback, replies come to onSuccess and onFailure below.
        SendCallback sendHandle = new DeviceRequest();
        sendHandle.setCallback(this);
        return sendHandle;
    }

    /**
     * A reply without a session id fails like an unreadable one (-6).
     */
    @Override
    public void onSuccess(String pResult, String pResponse) {
        JSONObject reply;
        try {
            reply = new JSONObject(pResponse);
        } catch (JSONException e) {
            // setCallback must have been called before a reply arrives, because callback is used
            // here without a null check.
            callback.onFailed(-6, e);
            return;
        }
        if (TextUtils.isEmpty(reply.optString("session_id"))) {
            callback.onFailed(-6, new JSONException("no session_id: " + pResponse));
            return;
        }
        // The session id and identity code are stored in static fields, so every event built after
        // this reads them.
        ConstantParam.sessionId = reply.optString("session_id");
        ConstantParam.identityCode = reply.optString("identity_code");
        callback.onSuccess(pResult, pResponse);
    }

    @Override
    public void onFailure(int pErrorCode, Exception pException) {
        callback.onFailed(pErrorCode, pException);
    }

    @Override
    protected String getEventName() {
        return "device";
    }

    @Override
    public String getType() {
        return "device";
    }

    @Override
    protected String getApiPath() {
        return "device";
    }

    private class DeviceRequest extends SendCallback {
        @Override
        public String getUrl() {
            return StatDispatcher.getApiUrl() + "device";
        }

        @Override
        public byte[] getBody() {
            // The body is the shared request body, encoded with the platform's default charset.
            return buildRequestBody().getBytes();
        }
    }
}
