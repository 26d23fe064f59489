package com.nd.overseas.request.constant;

/**
 * Payment channel names.
 */
public class PayChannelConstant {

    /**
     * The channels on which the player picks a country and one of its pay ways.
     */
    public enum MoreOption {
        codapay,
        payermax,
        paymentwall;

        public static boolean contains(String channel) {
            for (MoreOption option : values()) {
                if (option.name().equals(channel)) {
                    return true;
                }
            }
            return false;
        }
    }
}
