/*
 * Integer result codes shared by the SDK callbacks, plus helpers that decide whether an init or
 * login result counts as success. Init and login both defer to one rule, so changing that rule
 * changes both checks.
 */
package com.game.ndsupersdk;

public abstract class Consts {
    public static final int BuiltinActionType_OpenPrivacyAgreement = 1;

    public static boolean unisdk_success_init(int result) {
        return unisdk_success_normal(result);
    }

    public static boolean unisdk_success_login(int result) {
        return unisdk_success_normal(result);
    }

    /**
     * Success is any code from LOGIN_SUCCESS up to LOGIN_SUCCESS_SPECIAL inclusive: 1, 500 and 999
     * pass, while 0, -2 and 1000 fail. INIT_SUCCESS has the same value 1, which is why init can
     * reuse this test.
     */
    public static boolean unisdk_success_normal(int result) {
        return result == Consts.UNISDK.LOGIN_SUCCESS || (result > UNISDK.LOGIN_SUCCESS && result <= UNISDK.LOGIN_SUCCESS_SPECIAL);
    }

    public abstract class UNISDK {
        public static final int INIT_FAILED = 0;
        public static final int INIT_SUCCESS = 1;
        public static final int LOGIN_FAILED = 0;
        public static final int LOGIN_SUCCESS = 1;
        public static final int LOGIN_CANCEL = -2;
        public static final int LOGIN_SUCCESS_SPECIAL = 999;
        public static final int LOGOUT_FAILED = 0;
        public static final int LOGOUT_SUCCESS = 1;
        public static final int LOGOUT_SUCCESS_UNLOGINDIALOG = 2;
        public static final int RECHARGE_FAILED = 0;
        public static final int RECHARGE_SUCCESS = 1;
        public static final int RECHARGE_CANCEL = 2;
        public static final int EXIT_CANCEL = 0;
        public static final int EXIT_ACCEPT = 1;
        public static final int EXIT_MISSCHANNELDIALOG = -3;

        public static final int ON_EXTRA_ACTION = 100;
        public static final int ON_EXTRA_GET_DEVICE = 101;
        public static final int ON_EXTRA_GET_META = 102;

        public static final int ON_SHARE_SUCCESS = 103;
        public static final int ON_SHARE_CANCEL = 104;
        public static final int ON_SHARE_FAILED = 105;
    }
}
