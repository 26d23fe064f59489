/*
 * Keeps the SDK's resource ids as public static int fields, grouped into nested classes by
 * resource kind, and fills them through init. init runs at most once per process. It passes each
 * nested class in turn to the resource manager's chained loadIds calls and then calls its reset.
 * Other code reads the fields directly: Tools checks string.nd_pay_log_server, and PostRequestTask
 * formats string.nd_error_network_error. Before init runs, every field still holds Java's default
 * 0.
 */
package com.nd.paysdk.r;

import android.content.Context;

import com.nd.paysdk.googlepay.r.Res$ResourceManager;

/**
 * SDK资源ID, 由init统一初始化
 */
public class Res {

    /**
     * Guards init; being static, one load serves every caller in the process.
     */
    private static boolean initialized;

    public static void init(Context appContext) {
        if (initialized) {
            return;
        }
        // Set before loading begins, so any later call returns at once, whatever the outcome of
        // this load.
        initialized = true;

        // Each loadIds call returns the manager, so all nine nested classes are handed over in one
        // chain, in the order written here.
        Res$ResourceManager.getInstance(appContext)
                .loadIds(layout.class)
                .loadIds(raw.class)
                .loadIds(string.class)
                .loadIds(style.class)
                .loadIds(anim.class)
                .loadIds(color.class)
                .loadIds(dimen.class)
                .loadIds(drawable.class)
                .loadIds(id.class);

        // Called only after the last loadIds, and on the class rather than on the instance fetched
        // above.
        Res$ResourceManager.reset();
    }

    /**
     * raw, anim, color and drawable declare no fields, yet init still passes each of them to
     * loadIds.
     */
    public static final class raw
    {
    }

    public static final class anim
    {
    }

    public static final class color
    {
    }

    public static final class drawable
    {
    }

    public static final class dimen
    {
        public static int    nd_union_dialog_content_width;
        public static int    nd_union_dialog_padding;

    }

    public static final class id
    {
        public static int nd_pay_layout_webview_error;
        public static int nd_pay_btn_webview_reload;
        public static int nd_pay_tv_webview_error;
        public static int nd_pay_webview;
        public static int nd_pay_webview_container;
        public static int nd_pay_dialog_loading;

        public static int nd_pay_dialog_close;
        public static int nd_pay_dialog_title;
        public static int nd_pay_webview_more;

        public static int nd_union_iv_dialog_close;
        public static int nd_union_tv_dialog_title;

        public static int nd_union_dialog_main;
        public static int nd_union_pb_layout;
        public static int nd_union_webview_container;
        public static int nd_union_webview_back;
        public static int nd_union_webview_refresh;
        public static int nd_union_webview_go;
    }

    public static final class layout
    {
        public static int nd_pay_web_dialog;
        public static int nd_pay_web_dialog_large;
    }

    public static class string
    {
        public static int nd_error_channel_invalid;
        public static int nd_error_pay_params_invalid;
        public static int nd_error_sdk_init_failed;
        public static int nd_error_operation_complete;
        public static int nd_error_network_error;
        public static int nd_union_pay_plugin_tips;
        public static int nd_dialog_tip;
        public static int nd_pay_network_disabled;
        public static int nd_pay_not_install_wx;
        public static int nd_pay_cancel;
        public static int nd_pay_ok;
        public static int nd_pay_charge_data_invalid;
        public static int nd_pay_result_success;
        public static int nd_pay_result_failed;
        public static int nd_pay_result_cancel;
        public static int nd_pay_result_paying;
        public static int nd_pay_result_failed_with_code;
        public static int nd_pay_result_failed_sign_invalid;
        public static int nd_pay_result_failed_result_invalid;
        public static int nd_pay_wxpay_auth_denied;
        public static int nd_pay_wxpay_sent_failed;
        public static int nd_pay_wxpay_unsupport;
        public static int nd_pay_wxpay_comm_error;

        public static int nd_pay_not_support_payment;
        public static int nd_apply_permission;

        public static int nd_pay_cancel_pay_tips;

        public static int nd_permission_storage_qrimage;

        public static int nd_sava_qrcode_success_tips;

        /**
         * Tools treats a value of 0 here as absent and falls back to its own log-server constant.
         */
        public static int nd_pay_log_server;

    }

    public static final class style
    {
        public static int nd_pay_dialog_default;
        public static int nd_union_dialog_full;
    }
}
