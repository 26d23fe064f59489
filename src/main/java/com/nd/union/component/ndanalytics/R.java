package com.nd.union.component.ndanalytics;

public final class R {
    public static final class color {
        public static final int nd_union_base_bg_dark = 2131034322;
        public static final int nd_union_base_bg_dark_half = 2131034323;
        public static final int nd_union_base_bg_light = 2131034324;
        public static final int nd_union_base_bg_light_half = 2131034325;
        public static final int nd_union_bottom_dialog_line = 2131034326;
        public static final int nd_union_bottom_dialog_text = 2131034327;
        public static final int nd_union_btn_bg_dark = 2131034328;
        public static final int nd_union_btn_bg_light = 2131034329;
        public static final int nd_union_btn_disable = 2131034330;
        public static final int nd_union_dialog_modal_bg = 2131034331;
        public static final int nd_union_input_text_color = 2131034332;
        public static final int nd_union_red = 2131034333;
        public static final int nd_union_text_color_99 = 2131034334;
        public static final int nd_union_text_color_dark = 2131034335;
        public static final int nd_union_text_color_light = 2131034336;
        public static final int nd_union_text_under_line = 2131034337;
        public static final int nd_union_title_text_color = 2131034338;
        public static final int nd_union_toast_bg = 2131034339;
        public static final int nd_union_union_white = 2131034340;

        private color() {}
    }

    public static final class dimen {
        public static final int nd_close_btn_size = 2131100055;
        public static final int nd_union_btn_default_height = 2131100095;
        public static final int nd_union_btn_radius = 2131100096;
        public static final int nd_union_close_btn_size = 2131100097;
        public static final int nd_union_confirm_content_max_height = 2131100098;
        public static final int nd_union_dialog_bg_radius = 2131100099;
        public static final int nd_union_dialog_confirm_margin = 2131100100;
        public static final int nd_union_dialog_content_font_size_large = 2131100101;
        public static final int nd_union_dialog_content_font_size_normal = 2131100102;
        public static final int nd_union_dialog_content_width = 2131100103;
        public static final int nd_union_dialog_item_margin = 2131100104;
        public static final int nd_union_dialog_item_margin_land = 2131100105;
        public static final int nd_union_dialog_padding = 2131100106;
        public static final int nd_union_dialog_title_font_size = 2131100107;

        private dimen() {}
    }

    public static final class drawable {
        public static final int nd_union_btn_confirm_disable = 2131165673;
        public static final int nd_union_btn_confirm_normal = 2131165674;
        public static final int nd_union_btn_confirm_pressed = 2131165675;
        public static final int nd_union_btn_confirm_selector = 2131165676;
        public static final int nd_union_dialog_bg_shape = 2131165677;
        public static final int nd_union_dialog_loading = 2131165678;
        public static final int nd_union_icon_dialog_close = 2131165679;
        public static final int nd_union_loading_bg = 2131165680;
        public static final int nd_union_progress_large = 2131165681;
        public static final int nd_union_toast_bg = 2131165682;
        public static final int nd_union_webview_bottom_bg = 2131165683;
        public static final int nd_union_webview_close = 2131165684;
        public static final int nd_union_webview_left_arrow_normal = 2131165685;
        public static final int nd_union_webview_left_arrow_press = 2131165686;
        public static final int nd_union_webview_left_arrow_selector = 2131165687;
        public static final int nd_union_webview_refresh_normal = 2131165688;
        public static final int nd_union_webview_refresh_press = 2131165689;
        public static final int nd_union_webview_refresh_selector = 2131165690;
        public static final int nd_union_webview_right_arrow_normal = 2131165691;
        public static final int nd_union_webview_right_arrow_press = 2131165692;
        public static final int nd_union_webview_right_arrow_selector = 2131165693;

        private drawable() {}
    }

    public static final class id {
        public static final int dialog_loading_view = 2131230846;
        public static final int nd_union_dialog_container = 2131231047;
        public static final int nd_union_dialog_main = 2131231048;
        public static final int nd_union_iv_dialog_close = 2131231049;
        public static final int nd_union_iv_webview_bottom = 2131231050;
        public static final int nd_union_layout_login_title = 2131231051;
        public static final int nd_union_pb_layout = 2131231052;
        public static final int nd_union_text = 2131231053;
        public static final int nd_union_tv_confirm_btn_confirm = 2131231054;
        public static final int nd_union_tv_confirm_content = 2131231055;
        public static final int nd_union_tv_dialog_title = 2131231056;
        public static final int nd_union_webview_back = 2131231057;
        public static final int nd_union_webview_container = 2131231058;
        public static final int nd_union_webview_go = 2131231059;
        public static final int nd_union_webview_refresh = 2131231060;
        public static final int progressBar1 = 2131231088;

        private id() {}
    }

    public static final class layout {
        public static final int nd_dialog_webview = 2131427427;
        public static final int nd_union_dialog_alert = 2131427440;
        public static final int nd_union_dialog_loading = 2131427441;
        public static final int nd_union_dialog_web_large = 2131427442;
        public static final int nd_union_toast_layout = 2131427443;

        private layout() {}
    }

    public static final class mipmap {
        public static final int ni_union_dialog_loading_img = 2131492867;

        private mipmap() {}
    }

    public static final class string {
        public static final int app_name = 2131623980;
        public static final int com_crashlytics_android_build_id = 2131623985;
        public static final int nd_union_alert_default_confirm_tip = 2131624340;
        public static final int nd_union_error_account_id_incorrect = 2131624341;
        public static final int nd_union_error_common = 2131624342;
        public static final int nd_union_error_create_order = 2131624343;
        public static final int nd_union_error_pay_fail = 2131624344;
        public static final int nd_union_load_config_checksum_invalid = 2131624345;
        public static final int nd_union_login_error_uninited = 2131624346;
        public static final int nd_union_login_with_risky_confirm_btn = 2131624347;
        public static final int nd_union_login_with_risky_content = 2131624348;
        public static final int nd_union_login_with_risky_title = 2131624349;
        public static final int nd_union_net_error = 2131624350;
        public static final int nd_union_retry_default_confirm_tip = 2131624352;

        private string() {}
    }

    public static final class style {
        public static final int nd_union_close_btn_style = 2131690033;
        public static final int nd_union_dialog_full = 2131690034;
        public static final int nd_union_dialog_main = 2131690035;
        public static final int nd_union_dialog_style = 2131690036;
        public static final int nd_union_text_view_rtl = 2131690037;

        private style() {}
    }

    private R() {}
}
