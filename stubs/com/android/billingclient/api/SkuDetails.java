/* Stand-in for Google Play Billing's SkuDetails (see BillingClient): the product's JSON. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String originalJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        new JSONObject(jsonSkuDetails);
        this.originalJson = jsonSkuDetails;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
