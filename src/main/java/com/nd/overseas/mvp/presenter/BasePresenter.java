package com.nd.overseas.mvp.presenter;

import android.text.TextUtils;

import com.nd.overseas.internal.SdkContext;
import com.nd.overseas.mvp.view.iview.BaseView;
import com.nd.overseas.request.BindRequest;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.LoginConfig;
import com.nd.overseas.widget.NdToast;

/**
 * The binding steps the account screens share.
 */
public class BasePresenter extends ThirdAuthPresenter {

    /**
     * Ends an unbind the web page made: the account's platform lists are loaded again, then the
     * callback hears it. userName null means the logged-in account.
     */
    protected void retryUnbind(final BaseView view, final LoginConfig config, String userName, final ThirdUnbindCallback callback) {
        NdUserInfo user = SdkContext.getInstance().getUserInfo();
        if (userName == null && user != null) {
            userName = user.getUserName();
        }
        view.showLoading();
        BindRequest.loadBindPlatforms(view.getActivityContext(), new NdCallbackListener<Void>() {
            @Override
            public void callback(int code, Void data) {
                view.hideLoading();
                if (code != 0 && !TextUtils.isEmpty(getResult())) {
                    NdToast.showToast(view.getActivityContext(), getResult());
                }
                callback.onUnbound(config);
            }
        }, userName);
    }
}
