/*
 * Converts a list of Play billing product details into a JSON array string and posts it, under the
 * key data, to the extra-action callback on the UI thread. Each entry carries the product id,
 * title, description, formatted price, currency code and product type.
 */
package com.nd.paysdk.googlepay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.android.billingclient.api.ProductDetails;
import com.nd.paysdk.IExtraActionCallBack;
import com.nd.paysdk.googlepay.billing.ProductDetailsCallback;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class ProductQueryListener implements ProductDetailsCallback {
    final Context context;
    final IExtraActionCallBack callback;

    ProductQueryListener(Context context, IExtraActionCallBack callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void onProductDetails(List<ProductDetails> productDetailsList) {
        Bundle data = new Bundle();

        JSONArray ary = new JSONArray();

        // A null or empty list still produces a result: the callback receives the string [].
        if (productDetailsList != null && !productDetailsList.isEmpty()) {
            for (ProductDetails details : productDetailsList) {
                // Null entries are skipped rather than emitted as empty objects.
                if (details == null) {
                    continue;
                }
                // An exception for one product drops only that product, for example an inapp
                // product with no one-time offer details; the rest are still added.
                try {
                    String price = "";
                    String currency = "";
                    // inapp products read the one-time offer price. Any other type takes the first
                    // pricing phase of the first subscription offer, and price and currency stay
                    // empty when no offer or phase exists.
                    boolean isOnce = "inapp".equals(details.getProductType());
                    if (isOnce) {
                        price = details.getOneTimePurchaseOfferDetails().getFormattedPrice();
                        currency = details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                    } else {
                        if (details.getSubscriptionOfferDetails() != null
                                && details.getSubscriptionOfferDetails().size() > 0
                                && details.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().size() > 0) {
                            price = details.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                            currency = details.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
                        }
                    }
                    JSONObject obj = new JSONObject();
                    obj.put("sku", details.getProductId());
                    obj.put("title", details.getTitle());
                    obj.put("desc", details.getDescription());
                    obj.put("price", price);
                    obj.put("currencyCode", currency);
                    obj.put("type", details.getProductType());
                    ary.put(obj);
                } catch (Exception e) {
                }
            }

        }
        // The array is stored as its string form, so callers parse JSON rather than reading a
        // list.
        data.putString("data", ary.toString());

        ((Activity)context).runOnUiThread(new ProductQueryRunnable(this, data));
    }
}
