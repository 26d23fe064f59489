package com.nd.paysdk.outer.language.overseas;

public final class R {

    private R(){}

    public static final class string {
        public static final int nd_pay_ok = 0x7f0e012b;
        public static final int nd_pay_cancel = 0x7f0e0123;
        public static final int nd_dialog_tip = 0x7f0e00d8;
        public static final int nd_error_network_error = 0x7f0e00e6;
        public static final int nd_error_pay_params_invalid = 0x7f0e00f1;
        public static final int nd_error_channel_invalid = 0x7f0e00e0;
        public static final int nd_error_sdk_init_failed = 0x7f0e00f5;
        public static final int nd_error_operation_complete = 0x7f0e00ef;
        public static final int nd_pay_charge_data_invalid = 0x7f0e0125;
        public static final int nd_pay_result_success = 0x7f0e013d;
        public static final int nd_pay_result_failed = 0x7f0e0138;
        public static final int nd_pay_result_cancel = 0x7f0e0137;
        public static final int nd_pay_result_paying = 0x7f0e013c;
        public static final int nd_pay_webview_reload = 0x7f0e013f;
        public static final int nd_pay_not_support_payment = 0x7f0e012a;
        public static final int nd_pay_wxpay_comm_error = 0x7f0e0141;
        public static final int nd_pay_wxpay_auth_denied = 0x7f0e0140;
        public static final int nd_apply_permission = 0x7f0e009c;
        public static final int nd_permission_storage_qrimage = 0x7f0e0152;
        public static final int nd_sava_qrcode_success_tips = 0x7f0e0156;

        public static final int nd_union_pay_plugin_tips = 0x7f0e019f;
        public static final int nd_pay_result_failed_result_invalid = 0x7f0e0139;
        public static final int nd_pay_result_failed_sign_invalid = 0x7f0e013a;
        public static final int nd_pay_result_failed_with_code= 0x7f0e013b;
        public static final int nd_pay_network_disabled = 0x7f0e0128;
        public static final int nd_pay_not_install_wx = 0x7f0e0129;
        public static final int nd_pay_wxpay_unsupport = 0x7f0e0143;
        public static final int nd_pay_wxpay_sent_failed = 0x7f0e0142;
        public static final int nd_pay_cancel_pay_tips = 0x7f0e0124;

        private string(){}
    }
}
