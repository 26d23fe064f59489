/*
 * Fills static int fields with resource ids by looking up each field's name with
 * Resources.getIdentifier in the app's package. The nested class's simple name gives the resource
 * type, so color, drawable, id, layout and string must keep those exact lower-case names. init
 * resolves this class once, with no theme. resolve is shared with ThemeRes, which passes a theme
 * so that a prefixed resource can replace the plain one. Callers read the fields directly, so init
 * must run before any lookup they depend on.
 */
package com.nd.overseas.r;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;

/**
 * Resource ids found by name at run time: each field takes the id of the resource of its own name
 * and of its class's type. The fields are 0 until init has run, and stay 0 for a name the app
 * does not have.
 */
public final class Res {

    /**
     * Set before resolving, so a second init, even with another context, returns at once and keeps
     * the ids found first.
     */
    private static boolean initialized;

    /**
     * The five classes passed are all the nested classes here, so every field gets one lookup by
     * its bare name.
     */
    public static void init(Context context) {
        if (initialized) {
            return;
        }
        // Because the flag is set first, an exception from resolve leaves the fields partly filled
        // and a later init does not try again.
        initialized = true;
        resolve(context, null, color.class, drawable.class, id.class, layout.class, string.class);
    }

    /**
     * With a theme, "<theme>_<name>" is tried before the name itself.
     */
    static void resolve(Context context, String theme, Class<?>... classes) {
        // The app's own package is searched, so the resources must be merged into the app under
        // exactly these names.
        String pkg = context.getPackageName();
        for (Class<?> cls : classes) {
            // For example, the class drawable gives the type "drawable", and its field
            // nd_payment_paypal is looked up as drawable "nd_payment_paypal". Renaming a nested
            // class changes the type searched and leaves all its fields at 0.
            String type = cls.getSimpleName();
            // Every declared field is written, so these classes may hold only static int fields:
            // setInt on an instance field with a null target, or on a field of another type,
            // throws.
            for (Field field : cls.getDeclaredFields()) {
                // 0 is also what getIdentifier returns for a missing resource, so the value means
                // "not found" throughout.
                int id = 0;
                // A null or empty theme skips the prefixed lookup, which is how init does a single
                // lookup per field.
                if (!TextUtils.isEmpty(theme)) {
                    // With theme "cop" and ThemeRes drawable field nd_icon_eye, this asks for
                    // drawable "cop_nd_icon_eye" first.
                    id = context.getResources().getIdentifier(theme + "_" + field.getName(), type, pkg);
                }
                // Only when the prefixed name is missing does the bare name count; if both are
                // missing the field is set to 0.
                if (id == 0) {
                    id = context.getResources().getIdentifier(field.getName(), type, pkg);
                }
                try {
                    // The null target works because the field is static; the value overwrites
                    // whatever an earlier resolve stored.
                    field.setInt(null, id);
                } catch (IllegalAccessException e) {
                    // Rethrown unchecked, so init and resolve need no throws clause; it also ends
                    // the loop, leaving later fields unset.
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /**
     * Looked up as type "color"; a field whose color resource is absent stays 0.
     */
    public static final class color {
        public static int nd_payment_spinner_text;
        public static int nd_payment_spinner_text_bg;
        public static int nd_payment_spinner_text_hint;
    }

    public static final class drawable {
        /**
         * Res passes no theme, so these names are matched as written and a themed resource cannot
         * replace them here.
         */
        public static int nd_coda_aman;
        public static int nd_coda_bank_transfer_nigeria;
        public static int nd_coda_dana;
        public static int nd_coda_fawry;
        public static int nd_coda_gcash;
        public static int nd_coda_gopay;
        public static int nd_coda_m_pesa;
        public static int nd_coda_masary;
        public static int nd_coda_maya;
        public static int nd_coda_momkn;
        public static int nd_coda_opay;
        public static int nd_coda_ovo;
        public static int nd_coda_paga;
        public static int nd_coda_qris;
        public static int nd_coda_shopeepay;
        /**
         * Each icon needs a field whose name equals the drawable's resource name character for
         * character; a new icon without a matching field is never resolved.
         */
        public static int nd_icon_login_facebook;
        public static int nd_icon_login_google_game;
        public static int nd_icon_login_googleplay;
        public static int nd_icon_login_guest;
        public static int nd_icon_login_instagram;
        public static int nd_icon_login_line;
        public static int nd_icon_login_vk;
        public static int nd_icon_login_vtc;
        public static int nd_icon_login_wechat;
        public static int nd_icon_uc_facebook;
        public static int nd_icon_uc_google_game;
        public static int nd_icon_uc_googleplay;
        public static int nd_icon_uc_guest;
        public static int nd_icon_uc_instagram;
        public static int nd_icon_uc_line;
        public static int nd_icon_uc_vk;
        public static int nd_icon_uc_vtc;
        public static int nd_icon_uc_wechat;
        public static int nd_pagsmile_yoomoney;
        public static int nd_payermax_creditcard;
        public static int nd_payermax_etisalatecash;
        public static int nd_payermax_meeza;
        public static int nd_payermax_netbank;
        public static int nd_payermax_orangemoney;
        public static int nd_payermax_sbp;
        public static int nd_payermax_vodafone_cash;
        public static int nd_payment_adyen;
        public static int nd_payment_coda;
        /**
         * Each of these is a separate resource and gets its own lookup; the suffix is just part of
         * the name.
         */
        public static int nd_payment_input_bg;
        public static int nd_payment_input_bg_s;
        public static int nd_payment_mycard;
        public static int nd_payment_paypal;
        public static int nd_payment_paysafecard;
        public static int nd_payment_razer;
        public static int nd_payment_skrill;
        public static int nd_payment_spinner_arrow_down;
        public static int nd_payment_spinner_arrow_up;
        public static int nd_paymentwall_bank_transfer_europe;
        public static int nd_paymentwall_boleto;
        public static int nd_paymentwall_mmghana;
        public static int nd_paymentwall_oxxo;
        public static int nd_paymentwall_pix;
    }

    public static final class id {
        /**
         * Looked up as type "id", which covers ids declared in layouts with @+id as well as ids
         * declared in value files.
         */
        public static int nd_btn_account_login;
        public static int nd_btn_bind_email;
        public static int nd_btn_cancel;
        public static int nd_btn_cancellation;
        public static int nd_btn_change_password;
        public static int nd_btn_close;
        public static int nd_btn_confirm;
        public static int nd_btn_guest_login;
        public static int nd_btn_login;
        public static int nd_btn_logout;
        public static int nd_btn_other_account;
        public static int nd_btn_payment_buy;
        public static int nd_btn_refresh;
        public static int nd_btn_register;
        public static int nd_btn_switch_account;
        public static int nd_btn_unbind;
        public static int nd_btn_verify;
        public static int nd_cb_agreement;
        public static int nd_content;
        public static int nd_country_layout;
        public static int nd_et_account;
        public static int nd_et_password;
        public static int nd_et_payment_email;
        public static int nd_iv_eye;
        public static int nd_iv_gift;
        public static int nd_iv_history_arrow;
        public static int nd_iv_login_history_delete;
        public static int nd_iv_logo;
        public static int nd_iv_payment_appicon;
        public static int nd_iv_payment_item;
        public static int nd_iv_third_login_icon;
        public static int nd_iv_third_platform_icon;
        public static int nd_layout_account_info;
        public static int nd_layout_login_history;
        public static int nd_layout_payment_email;
        public static int nd_layout_payment_item;
        public static int nd_layout_payment_more;
        public static int nd_lv_country_list;
        public static int nd_lv_login_history;
        public static int nd_lv_payment_list;
        public static int nd_lv_third_login;
        public static int nd_lv_third_platform;
        public static int nd_rdgroup_payment;
        public static int nd_select_country_arrow;
        public static int nd_select_country_tv;
        public static int nd_tv_account_name;
        public static int nd_tv_account_password;
        public static int nd_tv_agreement;
        public static int nd_tv_bind_platform;
        public static int nd_tv_content;
        public static int nd_tv_find_account;
        public static int nd_tv_forget_password;
        public static int nd_tv_game_privacy_policy;
        public static int nd_tv_game_user_agreement;
        public static int nd_tv_login_history_name;
        public static int nd_tv_no_login_history;
        public static int nd_tv_payment_amount;
        public static int nd_tv_payment_app_name;
        public static int nd_tv_payment_cancel;
        public static int nd_tv_payment_item_text;
        public static int nd_tv_payment_product_title;
        public static int nd_tv_register;
        public static int nd_tv_third_login_name;
        public static int nd_tv_third_platform_name;
        public static int nd_tv_third_platform_nick;
        public static int nd_tv_title;
        public static int nd_tv_uc_email;
        public static int nd_tv_uc_name;
        public static int nd_tv_un_bind;
        public static int nd_webview;
    }

    public static final class layout {
        /**
         * Looked up as type "layout", one per layout file name; a missing layout leaves 0.
         */
        public static int nd_dialog_account_info;
        public static int nd_dialog_account_login;
        public static int nd_dialog_agreement;
        public static int nd_dialog_alert;
        public static int nd_dialog_fast_login;
        public static int nd_dialog_login_entry;
        public static int nd_dialog_login_history;
        public static int nd_dialog_payment;
        public static int nd_dialog_register;
        public static int nd_dialog_third_bind;
        public static int nd_dialog_third_info;
        public static int nd_dialog_user_center;
        public static int nd_dialog_web;
        public static int nd_item_login_history;
        public static int nd_item_third_login;
        public static int nd_item_third_platform;
        public static int nd_payment_rbtn;
        public static int nd_payment_spinner;
        public static int nd_payment_spinner_item;
    }

    public static final class string {
        /**
         * Looked up as type "string"; the names are matched exactly as written, with their
         * spelling.
         */
        public static int nd_91acount_check;
        public static int nd_account_check;
        public static int nd_account_info_name;
        public static int nd_account_info_password;
        public static int nd_account_info_title;
        public static int nd_account_register_save_to_album;
        public static int nd_agreement_unchecked_tips;
        public static int nd_alert_default_cancel_tip;
        public static int nd_alert_default_confirm_tip;
        public static int nd_alert_guest_logout_cancel;
        public static int nd_alert_guest_logout_confirm;
        public static int nd_alert_guest_logout_content;
        public static int nd_btn_tip_confirm_delete;
        public static int nd_cancel;
        public static int nd_change_login_account_content;
        public static int nd_confirm;
        public static int nd_error_cancel;
        public static int nd_error_common;
        public static int nd_error_login_failed;
        public static int nd_error_mail_empty;
        public static int nd_error_mail_format_invalid;
        public static int nd_error_password_empty;
        public static int nd_error_platform_no_support;
        public static int nd_game_user_agree_unchecked_tips;
        public static int nd_geuest_login_fail_result;
        public static int nd_guest_login_reminder;
        public static int nd_guest_store_permission_msg;
        public static int nd_login_verify_content;
        public static int nd_message_delete_login_record;
        public static int nd_password_and_user_name_cannot_same;
        public static int nd_password_check;
        public static int nd_password_null;
        public static int nd_pay_query_order_tips;
        public static int nd_pay_result_success;
        public static int nd_pay_result_unpay;
        public static int nd_payment_input_email_tips;
        public static int nd_payment_input_valid_email_tips;
        public static int nd_payment_select_country;
        public static int nd_payment_select_country_tips;
        public static int nd_payment_select_method_tips;
        public static int nd_payment_select_payment_way;
        public static int nd_payment_select_payment_way_tips;
        public static int nd_register_retry_content;
        public static int nd_third_not_bound;
        public static int nd_uc_bind_confirm_text;
        public static int nd_uc_bind_now;
        public static int nd_uc_change_password_refused;
        public static int nd_uc_email_unbound;
        public static int nd_uc_guest_name;
        public static int nd_uc_un_bind_confirm_text;
        public static int nd_uc_un_bind_success_text;
        /**
         * The last field ends the lookups for this class; any field added to one of these classes
         * is picked up by getDeclaredFields without other changes, as long as its name matches a
         * resource.
         */
        public static int nd_verify_faild;
    }
}
