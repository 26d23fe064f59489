package com.nd.tool.share.res.os;

public final class R {

    private R() {
    }

    public static final class string {
        public static final int nd_cp_share_error_arg_incorrect = 0x7f0e00c0;

        public static final int nd_cp_share_error_lack_of_storage_permissions = 0x7f0e00c1;

        public static final int nd_cp_share_error_no_share_link = 0x7f0e00c2;

        public static final int nd_cp_share_error_not_installed_app = 0x7f0e00c3;

        public static final int nd_cp_share_error_not_installed_discord = 0x7f0e00c4;

        public static final int nd_cp_share_error_not_installed_facebook = 0x7f0e00c5;

        public static final int nd_cp_share_error_not_installed_instagram = 0x7f0e00c6;

        public static final int nd_cp_share_error_not_installed_line = 0x7f0e00c7;

        public static final int nd_cp_share_error_not_installed_snapchat = 0x7f0e00c8;

        public static final int nd_cp_share_error_not_installed_telegram = 0x7f0e00c9;

        public static final int nd_cp_share_error_not_installed_tiktok = 0x7f0e00ca;

        public static final int nd_cp_share_error_not_installed_vk = 0x7f0e00cb;

        public static final int nd_cp_share_error_not_installed_whatsapp = 0x7f0e00cc;

        public static final int nd_cp_share_error_not_installed_wx = 0x7f0e00cd;

        public static final int nd_cp_share_error_not_support_image = 0x7f0e00ce;

        public static final int nd_cp_share_error_not_support_link = 0x7f0e00cf;

        public static final int nd_cp_share_error_not_support_video = 0x7f0e00d0;

        public static final int nd_cp_share_error_platform_no_support = 0x7f0e00d1;

        public static final int nd_cp_share_error_share_failed = 0x7f0e00d2;

        public static final int nd_cp_share_error_video_file_format_error = 0x7f0e00d3;

        public static final int nd_cp_share_no_share_text = 0x7f0e00d4;

        private string() {
        }
    }
}
