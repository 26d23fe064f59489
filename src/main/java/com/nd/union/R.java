package com.nd.union;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int nd_union_iv_webview_bottom = 0x7f08014a;
        public static final int progressBar1 = 0x7f080170;
        public static final int dialog_loading_view = 0x7f08007e;
        public static final int nd_union_tv_dialog_title = 0x7f080150;
        public static final int nd_union_iv_dialog_close = 0x7f080149;
        public static final int nd_union_tv_confirm_content = 0x7f08014f;
        public static final int nd_union_text = 0x7f08014d;
        public static final int nd_union_webview_back = 0x7f080151;
        public static final int nd_union_layout_login_title = 0x7f08014b;
        public static final int nd_union_pb_layout = 0x7f08014c;
        public static final int nd_union_tv_confirm_btn_confirm = 0x7f08014e;
        public static final int nd_union_webview_go = 0x7f080153;
        public static final int nd_union_dialog_main = 0x7f080148;
        public static final int nd_union_webview_container = 0x7f080152;
        public static final int nd_union_webview_refresh = 0x7f080154;
        public static final int nd_union_dialog_container = 0x7f080147;

        private id() {
        }
    }

    public static final class dimen {
        public static final int nd_union_confirm_content_max_height = 0x7f0601c2;
        public static final int nd_union_dialog_confirm_margin = 0x7f0601c4;
        public static final int nd_union_dialog_content_width = 0x7f0601c7;
        public static final int nd_union_dialog_content_font_size_large = 0x7f0601c5;
        public static final int nd_union_dialog_title_font_size = 0x7f0601cb;
        public static final int nd_union_btn_default_height = 0x7f0601bf;
        public static final int nd_union_btn_radius = 0x7f0601c0;
        public static final int nd_union_close_btn_size = 0x7f0601c1;
        public static final int nd_union_dialog_bg_radius = 0x7f0601c3;
        public static final int nd_union_dialog_padding = 0x7f0601ca;
        public static final int nd_union_dialog_item_margin = 0x7f0601c8;
        public static final int nd_union_dialog_item_margin_land = 0x7f0601c9;
        public static final int nd_union_dialog_content_font_size_normal = 0x7f0601c6;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int nd_union_webview_left_arrow_normal = 0x7f0701f5;
        public static final int nd_union_webview_refresh_normal = 0x7f0701f8;
        public static final int nd_union_webview_refresh_press = 0x7f0701f9;
        public static final int nd_union_webview_left_arrow_selector = 0x7f0701f7;
        public static final int nd_union_btn_confirm_disable = 0x7f0701e9;
        public static final int nd_union_webview_right_arrow_normal = 0x7f0701fb;
        public static final int nd_union_webview_right_arrow_selector = 0x7f0701fd;
        public static final int nd_union_webview_close = 0x7f0701f4;
        public static final int nd_union_webview_right_arrow_press = 0x7f0701fc;
        public static final int nd_union_webview_left_arrow_press = 0x7f0701f6;
        public static final int nd_union_loading_bg = 0x7f0701f0;
        public static final int nd_union_dialog_loading = 0x7f0701ee;
        public static final int nd_union_btn_confirm_selector = 0x7f0701ec;
        public static final int nd_union_progress_large = 0x7f0701f1;
        public static final int nd_union_btn_confirm_pressed = 0x7f0701eb;
        public static final int nd_union_webview_bottom_bg = 0x7f0701f3;
        public static final int nd_union_icon_dialog_close = 0x7f0701ef;
        public static final int nd_union_btn_confirm_normal = 0x7f0701ea;
        public static final int nd_union_toast_bg = 0x7f0701f2;
        public static final int nd_union_webview_refresh_selector = 0x7f0701fa;
        public static final int nd_union_dialog_bg_shape = 0x7f0701ed;

        private drawable() {
        }
    }

    public static final class layout {
        public static final int nd_union_dialog_alert = 0x7f0b0070;
        public static final int nd_dialog_webview = 0x7f0b0063;
        public static final int nd_union_dialog_loading = 0x7f0b0071;
        public static final int nd_union_toast_layout = 0x7f0b0073;
        public static final int nd_union_dialog_web_large = 0x7f0b0072;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ni_union_dialog_loading_img = 0x7f0c0003;

        private mipmap() {
        }
    }

    public static final class color {
        public static final int nd_union_input_text_color = 0x7f0500dc;
        public static final int nd_union_dialog_modal_bg = 0x7f0500db;
        public static final int nd_union_text_color_99 = 0x7f0500de;
        public static final int nd_union_title_text_color = 0x7f0500e2;
        public static final int nd_union_base_bg_light_half = 0x7f0500d5;
        public static final int nd_union_text_color_dark = 0x7f0500df;
        public static final int nd_union_text_color_light = 0x7f0500e0;
        public static final int nd_union_toast_bg = 0x7f0500e3;
        public static final int nd_union_text_under_line = 0x7f0500e1;
        public static final int nd_union_base_bg_dark_half = 0x7f0500d3;
        public static final int nd_union_btn_bg_dark = 0x7f0500d8;
        public static final int nd_union_btn_bg_light = 0x7f0500d9;
        public static final int nd_union_bottom_dialog_text = 0x7f0500d7;
        public static final int nd_union_bottom_dialog_line = 0x7f0500d6;
        public static final int nd_union_btn_disable = 0x7f0500da;
        public static final int nd_union_base_bg_dark = 0x7f0500d2;
        public static final int nd_union_base_bg_light = 0x7f0500d4;
        public static final int nd_union_red = 0x7f0500dd;
        public static final int nd_union_union_white = 0x7f0500e4;

        private color() {
        }
    }

    public static final class style {
        public static final int nd_union_close_btn_style = 0x7f0f0231;
        public static final int nd_union_dialog_full = 0x7f0f0232;
        public static final int nd_union_dialog_main = 0x7f0f0233;
        public static final int nd_union_dialog_style = 0x7f0f0234;
        public static final int nd_union_text_view_rtl = 0x7f0f0235;

        private style() {
        }
    }

    public static final class string {
        public static final int nd_union_login_with_risky_title = 0x7f0e019d;
        public static final int nd_union_login_error_uninited = 0x7f0e019a;
        public static final int nd_union_error_create_order = 0x7f0e0197;
        public static final int nd_union_login_with_risky_content = 0x7f0e019c;
        public static final int nd_union_alert_default_confirm_tip = 0x7f0e0194;
        public static final int com_crashlytics_android_build_id = 0x7f0e0031;
        public static final int nd_union_error_common = 0x7f0e0196;
        public static final int nd_union_error_pay_fail = 0x7f0e0198;
        public static final int nd_union_net_error = 0x7f0e019e;
        public static final int nd_union_login_with_risky_confirm_btn = 0x7f0e019b;
        public static final int nd_union_retry_default_confirm_tip = 0x7f0e01a0;
        public static final int nd_union_error_account_id_incorrect = 0x7f0e0195;
        public static final int nd_union_load_config_checksum_invalid = 0x7f0e0199;
        public static final int app_name = 0x7f0e002c;

        private string() {
        }
    }
}
