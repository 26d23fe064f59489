/*
 * Lists payment methods held in a JSONArray, drawing each one as an icon or, when no icon is
 * known, as its name in text. getView reads each entry's "code" and "name" fields and maps them to
 * a drawable through resolveIconByCode, which falls back to resolveIconByName. It also wires a
 * click handler on the row container. A click looks the entry up again by position and hands its
 * "PayChannelCode" and "code" values to the PaymentCallback. setPayments replaces the array but
 * does not itself call notifyDataSetChanged.
 */
package com.nd.overseas.mvp.view.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Receives doPay on row clicks; when it is null, a click only logs the payment code.
     */
    private PaymentCallback listener;
    private JSONArray payments;

    public PaymentAdapter(Context context, PaymentCallback listener, JSONArray payments) {
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.payments = payments;
    }

    @Override
    public int getCount() {
        return payments == null ? 0 : payments.length();
    }

    /**
     * Wraps JSONException in an unchecked exception, which is thrown when the index is out of
     * range or the element is not a JSON object; the click handler fetches its entry through this
     * method.
     */
    @Override
    public JSONObject getItem(int i) {
        try {
            return payments.getJSONObject(i);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View row;
        PaymentItemHolder holder;
        if (view == null) {
            holder = new PaymentItemHolder();
            row = inflater.inflate(ThemeRes.layout.nd_payment_list, viewGroup, false);
            holder.container = row.findViewById(Res.id.nd_layout_payment_item);
            holder.icon = row.findViewById(Res.id.nd_iv_payment_item);
            holder.name = row.findViewById(Res.id.nd_tv_payment_item_text);
            row.setTag(holder);
        } else {
            row = view;
            holder = (PaymentItemHolder) view.getTag();
        }
        try {
            // Any failure below, such as a bad index or a non-object element failing the cast, is
            // caught and printed, and the row is returned with whatever content it already had.
            JSONObject payment = (JSONObject) payments.get(i);
            String code = payment.optString("code");
            String name = payment.optString("name");
            int iconRes = resolveIconByCode(code,name);
            // A positive id means an icon exists, so the name is hidden and cleared and a recycled
            // row shows only the image; otherwise the name is shown and the image is hidden.
            if (iconRes > 0) {
                holder.name.setVisibility(View.GONE);
                holder.name.setText("");
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.name.setVisibility(View.VISIBLE);
                holder.name.setText(name);
                holder.icon.setVisibility(View.GONE);
            }
            holder.icon.setImageResource(iconRes);
            // The click handler reads the position back from this tag. The tag and listener are
            // reset on every bind, so a recycled container always reports the position it
            // currently shows.
            holder.container.setTag(i);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    JSONObject payment = getItem(position);
                    // getView never reads this field; optString gives an empty string when it is
                    // missing, so doPay can receive "" as the brand code.
                    String brandCode = payment.optString("PayChannelCode");
                    String paymentCode = payment.optString("code");
                    Log.d("ndsdk","paymentCode="+paymentCode);
                    if (listener != null)
                        listener.doPay(brandCode, paymentCode);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return row;
    }

    public void setPayments(JSONArray payments) {
        this.payments = payments;
    }

    private class PaymentItemHolder {
        LinearLayout container;
        TextView name;
        ImageView icon;
    }

    /**
     * Maps the numeric "code" string to a drawable id. For code "751" the name chooses among three
     * drawables, and any other name falls back to the first of them. Codes with no case here go on
     * to resolveIconByName. getView passes values from optString, which yields "" rather than null
     * for a missing field, so the switch never sees null from there.
     */
    private int resolveIconByCode(String code,String name) {
        switch (code) {
            case "240":
                return Res.drawable.nd_coda_dana;// Dana
            case "227":
                return Res.drawable.nd_coda_gopay;// Gopay
            case "252":
                return Res.drawable.nd_coda_gcash;// GCash
            case "257":
                return Res.drawable.nd_coda_maya;// Maya
            case "337":
                return Res.drawable.nd_coda_fawry;// Fawry
            case "230":
                return Res.drawable.nd_coda_ovo;// OVO
            case "906":
                return Res.drawable.nd_coda_qris;// QRIS
            case "233":
                return Res.drawable.nd_coda_shopeepay;// ShopeePay
            case "338":
                return Res.drawable.nd_payermax_vodafone_cash;// Vodafone Cash
            case "339":
                return Res.drawable.nd_payermax_orangemoney;// Orange Money
            case "600":
                return Res.drawable.nd_coda_bank_transfer_nigeria;// Bank transfer (Nigeria)
            case "750":
                return Res.drawable.nd_payermax_meeza;// Meeza Card
            case "751":
                if("Massary".equals(name)){
                    return Res.drawable.nd_coda_masary;// Massary
                }else if("Aman".equals(name)){
                    return Res.drawable.nd_coda_aman;// Aman
                }else if("Momkn".equals(name)){
                    return Res.drawable.nd_coda_momkn;// Momkn
                }else{
                    return Res.drawable.nd_coda_masary;
                }
            case "922":
                return Res.drawable.nd_coda_opay;// Opay
            case "920":
                return Res.drawable.nd_coda_paga;// Paga
            case "1300":
                return Res.drawable.nd_coda_m_pesa;// M-Pesa
        }
        return resolveIconByName(code);
    }

    /**
     * Matches after lower-casing, and some keys have two spellings that map to one drawable. An
     * empty or null input, or no match, returns 0, which getView treats as no icon. Example:
     * "PayPal_Web" becomes "paypal_web" and returns the same drawable as "paypal".
     */
    private int resolveIconByName(String name) {
        if(TextUtils.isEmpty(name)){
            return 0;
        }
        switch (name.toLowerCase()) {
            case "paypal":
            case "paypal_web":
                return Res.drawable.nd_payment_paypal;
            case "adyen_web":
                return Res.drawable.nd_payment_adyen;
            case "paysafecard":
                return Res.drawable.nd_payment_paysafecard;
            case "payermax_creditcard":
                return Res.drawable.nd_payermax_creditcard;
            case "payermax_etisalate":
                return Res.drawable.nd_payermax_etisalatecash;
            case "mmghana":
                return Res.drawable.nd_paymentwall_mmghana;
            case "skrill":
                return Res.drawable.nd_payment_skrill;
            case "mycard":
                return Res.drawable.nd_payment_mycard;
            case "razer_gold":
            case "razergold":
                return Res.drawable.nd_payment_razer;
            case "payermax_sbp":
                return Res.drawable.nd_payermax_sbp;
            case "codapay":
                return Res.drawable.nd_payment_coda;
            case "boletobr":
                return Res.drawable.nd_paymentwall_boleto;
            case "banktransfereurope":
                return Res.drawable.nd_paymentwall_bank_transfer_europe;
            case "oxxo":
                return Res.drawable.nd_paymentwall_oxxo;
            case "payermax_netbank":
                return Res.drawable.nd_payermax_netbank;
            case "pagsmile_yoomoney":
                return Res.drawable.nd_pagsmile_yoomoney;
            case "pixbr":
                return Res.drawable.nd_paymentwall_pix;
        }
        return 0;
    }


    /**
     * Implemented by the host to start a payment with the channel code and the method code of the
     * clicked entry.
     */
    public interface PaymentCallback {
        void doPay(String brandCode, String paymentCode);

    }
}
