/*
 * Shows one platform's icon and name at once, then asks the server for the account's bound
 * platforms. When the answer comes, it fills in the nick and shows or hides the Verify and Unbind
 * buttons. Taps go to a ThirdBindPresenter2, which verifies or unbinds and answers through the
 * callback; showBindInfo reads the binding back from the same presenter. The server request
 * carries the current user's name, or an empty name when SdkContext has no user.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.overseas.internal.SdkContext;
import com.nd.overseas.mvp.presenter.ThirdBindPresenter2;
import com.nd.overseas.mvp.presenter.ipresenter.IThirdBindPresenter;
import com.nd.overseas.mvp.view.iview.IThirdBindView;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.BindRequest;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.PlatformBindInfo;
import com.nd.overseas.third.login.entity.Platform;

/**
 * The account's binding with one platform, loaded from the server: Verify signs in with the
 * platform and has the server check it (103 with the bind's JSON), Unbind opens the unbind page
 * (104): the given url with the game's parameters, or without one the page the server gives for
 * the game's ids. Closing gives -12.
 */
public class ThirdPlatformInfoDialog extends BaseDialog implements IThirdBindView {

    private final int platformType;
    private final String url;
    /**
     * Used only on the url route of Unbind; without a url the game parameters come from SdkContext
     * instead.
     */
    private final String gameParam;
    /**
     * Passed unchanged to the presenter's verify call.
     */
    private final String activityExtra;
    private final NdCallbackListener<String> callback;
    private IThirdBindPresenter presenter;

    public ThirdPlatformInfoDialog(Activity activity, int platformType, String url, String gameParam, String activityExtra,
                                   NdCallbackListener<String> callback) {
        super(activity);
        this.platformType = platformType;
        this.url = url;
        this.gameParam = gameParam;
        this.activityExtra = activityExtra;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.layout.nd_dialog_third_info);
        presenter = new ThirdBindPresenter2(this, callback);
        ImageView icon = findViewById(Res.id.nd_iv_third_platform_icon);
        // The presenter maps the platform type to a drawable resource.
        icon.setImageResource(presenter.getPlatformIcon(platformType));
        // An unknown type gives a null platform, and the name is then set to an empty string.
        Platform platform = Platform.getPlatform(platformType);
        ((TextView) findViewById(Res.id.nd_tv_third_platform_name)).setText(platform != null ? platform.getName() : "");
        // Verify and Unbind go to the presenter; the close button and any other id go to
        // onBackPressed.
        View.OnClickListener clicks = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == Res.id.nd_btn_verify) {
                    presenter.verifyThirdPlatform(platformType, activityExtra);
                } else if (v.getId() == Res.id.nd_btn_unbind) {
                    // An empty or null url selects the game-parameter route, just as in the bind
                    // dialog.
                    if (TextUtils.isEmpty(url)) {
                        presenter.unbindWithGameParam(SdkContext.getInstance().getGameParam(), platformType);
                    } else {
                        presenter.unbindThirdPlatform(url, gameParam, platformType);
                    }
                } else {
                    onBackPressed();
                }
            }
        };
        for (int id : new int[]{Res.id.nd_btn_verify, Res.id.nd_btn_unbind, Res.id.nd_btn_close}) {
            findViewById(id).setOnClickListener(clicks);
        }
        NdUserInfo user = SdkContext.getInstance().getUserInfo();
        // Shown before the request and hidden first thing in its callback.
        showLoading();
        BindRequest.loadBindPlatforms(getActivityContext(), new NdCallbackListener<Void>() {
            @Override
            public void callback(int code, Void data) {
                hideLoading();
                showBindInfo();
            }
        }, user != null ? user.getUserName() : "");
    }

    /**
     * The nick on the platform, and the buttons that need a binding, when the account has one.
     */
    private void showBindInfo() {
        // A null binding shows the "not bound" text and removes both buttons, so Verify and Unbind
        // are offered only for a bound platform.
        PlatformBindInfo info = presenter.getBindInfo(platformType);
        ((TextView) findViewById(Res.id.nd_tv_third_platform_nick)).setText(info != null ? info.getThirdNick() : getContext().getString(Res.string.nd_third_not_bound));
        findViewById(Res.id.nd_btn_verify).setVisibility(info != null ? View.VISIBLE : View.GONE);
        findViewById(Res.id.nd_btn_unbind).setVisibility(info != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Closes first, then reports -12 with null data.
        closeDialog();
        callback.callback(-12, null);
    }
}
