package com.nd.overseas.mvp.view.iview;

/**
 * A payment screen: the channel, country, pay way and e-mail the player chose.
 */
public interface PaymentView extends BaseView {

    String getCurrentPayment();

    String getCountyCode();

    String getPaywayCode();

    String getEmail();
}
