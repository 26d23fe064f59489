package com.nd.paysdk.outer;

public final class R {
	
	private R(){}

    public static final class string {
        public static final int nd_dialog_tip = 0x7f0e00d8;

        public static final int nd_pay_ok = 0x7f0e012b;
        public static final int nd_error_operation_complete = 0x7f0e00ef;

        public static final int nd_pay_cancel = 0x7f0e0123;
        public static final int nd_error_channel_invalid = 0x7f0e00e0;
        public static final int nd_error_pay_params_invalid = 0x7f0e00f1;
        public static final int nd_error_sdk_init_failed = 0x7f0e00f5;
        public static final int nd_error_network_error = 0x7f0e00e6;

        public static final int nd_pay_result_success = 0x7f0e013d;
        public static final int nd_pay_result_failed = 0x7f0e0138;
        public static final int nd_pay_result_failed_with_code = 0x7f0e013b;
        public static final int nd_pay_result_failed_result_invalid = 0x7f0e0139;
        public static final int nd_pay_result_failed_sign_invalid = 0x7f0e013a;
        public static final int nd_pay_result_cancel = 0x7f0e0137;
        public static final int nd_pay_result_paying = 0x7f0e013c;
        public static final int nd_pay_charge_data_invalid = 0x7f0e0125;
        public static final int nd_pay_network_disabled = 0x7f0e0128;
        public static final int nd_pay_webview_reload = 0x7f0e013f;
        public static final int nd_pay_not_support_payment = 0x7f0e012a;

        public static final int nd_pay_wxpay_unsupport = 0x7f0e0143;
        public static final int nd_pay_wxpay_comm_error = 0x7f0e0141;
        public static final int nd_pay_wxpay_auth_denied = 0x7f0e0140;
        public static final int nd_pay_wxpay_sent_failed = 0x7f0e0142;

        public static final int nd_pay_not_install_wx = 0x7f0e0129;

        public static final int nd_pay_cancel_pay_tips = 0x7f0e0124;
        public static final int nd_union_pay_plugin_tips = 0x7f0e019f;

        private string(){}
    }

    public static final class drawable {

        public static final int nd_pay_dialog_close_selector = 0x7f0701b6;
        public static final int nd_pay_dialog_bg = 0x7f0701b5;
        public static final int nd_icon_close_click = 0x7f070189;
        public static final int nd_icon_close_norma = 0x7f07018a;
        public static final int nd_icon_close_normal = 0x7f07018b;

        public static final int nd_payment_line = 0x7f0701cb;
        public static final int nd_pay_progress_large = 0x7f0701b7;

        private drawable(){}
    }

    public static final class id {
        public static final int nd_pay_dialog_loading = 0x7f08010d;
        public static final int nd_pay_dialog_title = 0x7f08010e;
        public static final int nd_pay_dialog_close = 0x7f08010c;

        public static final int nd_payment_title_line = 0x7f080114;

        public static final int nd_pay_webview_container = 0x7f080112;
        public static final int nd_pay_layout_webview_error = 0x7f080110;
        public static final int nd_pay_btn_webview_reload = 0x7f08010b;

        public static final int nd_pay_webview_more = 0x7f080113;
        public static final int nd_pay_tv_webview_error = 0x7f080111;
        public static final int nd_pay_dialog_top = 0x7f08010f;

        private id(){}
    }

    public static final class color {
        public static final int nd_pay_dialog_title = 0x7f0500c9;
        public static final int nd_pay_dialog_bg = 0x7f0500c8;

        private color(){}
    }

    public static final class layout {
        public static final int nd_pay_web_dialog = 0x7f0b0068;

        private layout(){}
    }

    public static final class dimen {
        public static final int nd_pay_dialog_title = 0x7f0601b7;

        public static final int nd_pay_view_margin = 0x7f0601b8;
    	public static final int nd_pay_dialog_margin_top = 0x7f0601b2;
    	public static final int nd_pay_dialog_margin_bottom = 0x7f0601af;
    	public static final int nd_pay_dialog_margin_right = 0x7f0601b1;
    	public static final int nd_pay_dialog_margin_left = 0x7f0601b0;

    	public static final int nd_pay_dialog_padding_top = 0x7f0601b6;
    	public static final int nd_pay_dialog_padding_bottom = 0x7f0601b3;
    	public static final int nd_pay_dialog_padding_right = 0x7f0601b5;
    	public static final int nd_pay_dialog_padding_left = 0x7f0601b4;

    	public static final int nd_pay_dialog_close_margin_top = 0x7f0601ae;
    	public static final int nd_pay_dialog_close_margin_bottom = 0x7f0601ab;
    	public static final int nd_pay_dialog_close_margin_right = 0x7f0601ad;
    	public static final int nd_pay_dialog_close_margin_left = 0x7f0601ac;

        private dimen(){}
    }

    public static final class raw {
        public static final int pay_channel_config = 0x7f0d0006;
        public static final int keep = 0x7f0d0004;

        private raw(){}
    }

    public static final class style {
        public static final int nd_pay_dialog_default = 0x7f0f022a;
    	public static final int nd_pay_layout_dialog = 0x7f0f022d;
        public static final int nd_pay_dialog_top = 0x7f0f022c;

        public static final int nd_pay_progress_bar = 0x7f0f022e;
        public static final int nd_pay_dialog_close = 0x7f0f0229;
        public static final int nd_pay_dialog_title = 0x7f0f022b;

        private style(){}
    }
}
