package com.nd.overseas.mvp.presenter;

/**
 * The bind screens' side of a third-party sign-in.
 */
public interface BindContract {

    interface BindCallback extends ThirdAuthPresenter.BindCallback {

        /**
         * The platform (its code) signed the player in; token is what the server needs to check
         * it.
         */
        void onAuthorized(int loginSource, String token);

        @Override
        default void onSuccess(int loginSource, String result) {
            onAuthorized(loginSource, result);
        }
    }
}
