package com.nd.overseas.request.http;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The account server's reply: a JSON object with ResultCode (0: success), ResultMsg (text for the
 * player) and the act's own fields. A request that got no readable reply has one of the negative
 * codes below and no fields.
 */
public class HttpResponse {

    /** No reply: the server could not be reached, or answered with an HTTP error. */
    public static final int CODE_NETWORK_ERROR = -2;
    /** The reply was not a JSON object. */
    public static final int CODE_BAD_RESPONSE = -3;
    /** The SDK has no account host yet: it was not initialised. */
    public static final int CODE_NOT_INIT = -8;
    /** The server's code for a session it does not know (expired, or logged out elsewhere). */
    public static final int CODE_SESSION_INVALID = -9;

    private final int resultCode;
    private final String resultMsg;
    private final JSONObject body;

    public HttpResponse(JSONObject body) {
        this.body = body;
        this.resultCode = body.optInt("ResultCode", CODE_BAD_RESPONSE);
        this.resultMsg = body.optString("ResultMsg", "");
    }

    public HttpResponse(int resultCode, String resultMsg) {
        this.body = new JSONObject();
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }

    public int getResultCode() {
        return resultCode;
    }

    public int getCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    /**
     * Null when the field is missing or null.
     */
    public String getString(String name) {
        return body.isNull(name) ? null : body.optString(name);
    }

    public int getInt(String name, int defaultValue) {
        return body.optInt(name, defaultValue);
    }

    /**
     * Null when the field is missing or not an array.
     */
    public JSONArray getJSONArray(String name) {
        return body.optJSONArray(name);
    }

    public JSONArray getJsonArray(String name) {
        return getJSONArray(name);
    }
}
