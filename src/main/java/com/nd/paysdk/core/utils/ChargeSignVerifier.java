/*
 * Checks whether a JSON charge payload carries a matching signature. It parses the JSON into
 * ChargeData and joins the charge fields and the app key in a fixed order. It hashes that string
 * with Md5Utils2 and compares the result to the payload's own sign. Debug output goes through one
 * helper that prints only when the debug flag is set.
 */
package com.nd.paysdk.core.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.nd.paysdk.log.Logger;
import com.nd.paysdk.model.ChargeData;
import com.nd.paysdk.model.ChargeInfo;

import java.lang.reflect.Type;

public final class ChargeSignVerifier {
    public static boolean verifySign(String paramsJson, String textAppkey, boolean debug) {
        final Gson gson = new Gson();
        final Type TYPE_TOKEN = new ChargeDataTypeToken().getType();

        try {
            // A payload with no charge info, or one that parses to null, fails the check before
            // any hashing.
            ChargeData chargeData = gson.fromJson(paramsJson, TYPE_TOKEN);
            if (chargeData == null || chargeData.getChargeInfo() == null) {
                return false;
            }

            ChargeInfo chargeInfo = chargeData.getChargeInfo();

            // The hash covers this exact concatenation, so reordering or adding a field changes
            // every computed sign. A null String field appends as the four characters null.
            StringBuilder oriTemp = new StringBuilder();
            oriTemp.append(chargeInfo.getPayParams())
                    .append(chargeInfo.getPublicKey())
                    .append(chargeInfo.getChannel())
                    .append(chargeInfo.getOrderNo())
                    .append(chargeInfo.getAmount())
                    .append(chargeInfo.getSubject())
                    .append(chargeInfo.getBody())
                    .append(textAppkey);

            String signOrigin = oriTemp.toString();
            // the app key is masked so it never reaches the log
            logDebug(debug, "checkSign->signOrigin:"
                    + (TextUtils.isEmpty(textAppkey) ? signOrigin : signOrigin.replace(textAppkey, "***")));
            String sign = Md5Utils2.md5(signOrigin);
            logDebug(debug, "checkSign->sign:" + sign);

            // md5 never returns null, so a payload whose sign is missing compares unequal and
            // yields false.
            return TextUtils.equals(sign, chargeInfo.getSign());
        } catch (Exception e) {
            // Any parse or runtime error, such as malformed JSON, is reported as a failed check
            // rather than thrown.
            logDebug(debug, "checkSign failed:" + e.getMessage());
            return false;
        }
    }

    private static void logDebug(boolean debug, String message) {
        if (debug) {
            Logger.d("PayJavaScript:%s", message);
        }
    }
}
