package com.nd.overseas.request.act;

import android.content.Context;

import com.nd.overseas.request.http.HttpResponse;
import com.nd.overseas.sdk.NdCallbackListener;

/**
 * An act whose reply holds nothing but the result: the listener gets the code and no data.
 */
public abstract class BaseVoidRequestAct<T> extends BaseRequestAct<T> {

    public BaseVoidRequestAct(Context context, NdCallbackListener<T> listener) {
        super(context, listener);
    }

    @Override
    protected boolean parseResponse(HttpResponse response) {
        notifyResult(response, response.getResultCode(), null);
        return true;
    }
}
