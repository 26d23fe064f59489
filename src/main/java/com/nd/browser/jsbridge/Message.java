package com.nd.browser.jsbridge;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One message of the bridge. A call from the page has a handler name, its data and, when the page
 * waits for an answer, a callback id; an answer has the call's callback id as its response id.
 */
public class Message {
    private static final String TAG = "Message";
    private static final String CALLBACK_ID = "callbackId";
    private static final String RESPONSE_ID = "responseId";
    private static final String RESPONSE_DATA = "responseData";
    private static final String DATA = "data";
    private static final String HANDLER_NAME = "handlerName";

    private String callbackId;
    private String responseId;
    private String responseData;
    private String data;
    private String handlerName;

    public String getCallbackId() {
        return callbackId;
    }

    public String getData() {
        return data;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    /**
     * An answer, the one kind of message the native side sends; a null field is left out.
     */
    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put(RESPONSE_ID, responseId);
            object.put(RESPONSE_DATA, responseData);
        } catch (JSONException e) {
            Log.e(TAG, "toJson:" + e.getMessage());
        }
        return object.toString();
    }

    /**
     * Reads the page's queue, a JSON array of calls. A data value that is a JSON object arrives
     * as its text; malformed text gives an empty list.
     */
    public static List<Message> toArrayList(String json) {
        List<Message> list = new ArrayList<Message>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Message m = new Message();
                m.callbackId = object.optString(CALLBACK_ID, null);
                m.data = object.optString(DATA, null);
                m.handlerName = object.optString(HANDLER_NAME, null);
                list.add(m);
            }
        } catch (JSONException e) {
            Log.e(TAG, "toArrayList:" + e.getMessage());
        }
        return list;
    }
}
