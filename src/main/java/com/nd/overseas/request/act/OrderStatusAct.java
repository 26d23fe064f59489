/*
 * Queries the status of one order by a serial fixed at construction. buildParams sends the serial
 * as NdOrderSerial, and start sends the request. The reply's OrderStatus integer is reported with
 * result code 0.
 */
package com.nd.overseas.request.act;

import android.content.Context;

import com.nd.overseas.request.http.HttpResponse;
import com.nd.overseas.sdk.NdCallbackListener;

import java.util.HashMap;

/**
 * 订单状态查询
 */
public class OrderStatusAct extends BaseRequestAct<Integer> {

    private String orderSerial;
	
	public OrderStatusAct(Context context,String orderSerial,NdCallbackListener<Integer> callback) {
		super(context, callback);
		this.orderSerial = orderSerial;
	}


    @Override
    protected boolean parseResponse(HttpResponse response) {
        // A missing OrderStatus field is reported as 0.
        notifyResult(response, 0, response.getInt("OrderStatus", 0));
        return true;
    }

    @Override
    protected HashMap<String, String> buildParams() {
        HashMap<String, String> map = new HashMap<String,String>();
        map.put("NdOrderSerial",orderSerial);
        return map;
    }

	public int start() {
		return sendRequest();
	}
	@Override
	protected short getRequestCode() {
		return 10009;
	}

	@Override
	protected int getRequestType() {
		return 2;
	}

}
