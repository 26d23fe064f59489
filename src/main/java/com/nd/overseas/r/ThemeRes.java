package com.nd.overseas.r;

import android.content.Context;

/**
 * Resource ids that a theme may replace: with the theme "cop", a field takes the id of
 * "cop_<name>" when the app has it, and of "<name>" otherwise.
 */
public final class ThemeRes {

    private static boolean initialized;

    public static void init(Context context, String theme) {
        if (initialized) {
            return;
        }
        initialized = true;
        Res.resolve(context, theme, color.class, dimen.class, drawable.class, integer.class, layout.class);
    }

    public static final class color {
        public static int cop_nd_payment_spinner_list_bg;
        public static int nd_payment_spinner_new_select_text;
        public static int nd_payment_spinner_new_text;
    }

    public static final class dimen {
        public static int nd_account_login_history_item_height;
    }

    public static final class drawable {
        public static int cop_nd_payment_spinner_arrow;
        public static int cop_nd_payment_spinner_arrow_up;
        public static int cop_nd_payment_spinner_list_item_bg;
        public static int nd_icon_eye;
        public static int nd_icon_eye_on;
    }

    public static final class integer {
        public static int nd_account_login_history_count;
    }

    public static final class layout {
        public static int nd_dialog_payment_new;
        public static int nd_payment_list;
        public static int nd_payment_spinner_item_new;
    }
}
