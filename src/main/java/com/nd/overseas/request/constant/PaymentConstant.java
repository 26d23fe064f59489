package com.nd.overseas.request.constant;

/**
 * Rules of the payment page.
 */
public class PaymentConstant {

    public static class CountryPayment {

        /**
         * Whether a payment on the channel needs a country and a pay way.
         */
        public static boolean needCountry(String channel) {
            return PayChannelConstant.MoreOption.contains(channel);
        }
    }
}
