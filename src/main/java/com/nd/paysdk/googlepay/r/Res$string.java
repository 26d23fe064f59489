/*
 * Holds string resource ids that start at 0 and are filled in by Res.init. Each field name must
 * match a string resource name exactly, or the field stays 0.
 */
package com.nd.paysdk.googlepay.r;

public class Res$string {
    public static int nd_pay_play_canceled;

    public static int nd_pay_play_service_disconnected;

    public static int nd_pay_play_service_error;

    public static int nd_pay_play_service_unavailable;

    public static int nd_pay_play_service_time_out;

    public static int nd_pay_play_item_unavailable;

    public static int nd_pay_play_feature_not_supported;

    public static int nd_pay_play_item_already_owned;

    public static int nd_pay_play_item_not_owned;

    public static int nd_pay_order_paying;
}
