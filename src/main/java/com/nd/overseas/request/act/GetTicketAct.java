/*
 * Requests a ticket. requestTicket stores op, data and ticket, then calls send(). buildParams adds
 * each of them only when non-empty and logs the map. parseResponse passes the reply's Ticket
 * string to the listener with code 0.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import android.text.TextUtils;

import com.nd.overseas.request.http.HttpResponse;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.util.LogDebug;

import java.util.HashMap;

public class GetTicketAct extends BaseRequestAct<String> {
    private String op;
    private String data;
    private String ticket;

    public GetTicketAct(Context context, NdCallbackListener<String> listener) {
        super(context, listener);
    }

    public int requestTicket(String op, String data, String ticket) {
        this.op = op;
        this.data = data;
        this.ticket = ticket;

        return send();
    }

    @Override
    protected HashMap<String, String> buildParams() {
        HashMap<String, String> param = new HashMap<String, String>();

        // Optional keys are left out rather than sent blank, so when all three are empty the
        // request carries an empty map.
        if (!TextUtils.isEmpty(op)) {
            param.put("Op", op);
        }
        if (!TextUtils.isEmpty(data)) {
            param.put("Data", data);
        }

        if (!TextUtils.isEmpty(ticket)) {
            param.put("Ticket", ticket);
        }
        // The logged map includes the Ticket value whenever one was given.
        LogDebug.d("", param.toString(), context);
        return param;
    }

    @Override
    protected boolean parseResponse(HttpResponse response) {
        notifyListener(response, 0, response.getString("Ticket"));
        return true;
    }

    @Override
    protected int getMethod() {
        return 2;
    }

    @Override
    protected short getActionCode() {
        return 108;
    }
}
