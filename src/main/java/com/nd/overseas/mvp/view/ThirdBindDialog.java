/*
 * Lists the platforms the account can still bind and passes the tapped row's position, together
 * with orderId, to a ThirdBindPresenter, which performs the bind and answers through the callback.
 * The route is chosen when a row is tapped, not at construction: with no url the game parameters
 * from SdkContext are used, otherwise the url together with eskey. loadThirdPlatforms at the end
 * of onCreate fills the list through showThirdLoginList.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nd.overseas.internal.SdkContext;
import com.nd.overseas.mvp.presenter.ThirdBindPresenter;
import com.nd.overseas.mvp.presenter.ipresenter.BindPresenter;
import com.nd.overseas.mvp.view.adpter.ThirdLoginAdapter;
import com.nd.overseas.mvp.view.iview.ThirdBindView;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.third.login.entity.LoginConfig;

import java.util.List;

/**
 * The platforms not bound to the account yet; a tap binds one through the server's bind page:
 * the given url, or without one the page the server gives for the game's ids. The callback hears
 * 105 with the bind's JSON; closing the list gives -12.
 */
public class ThirdBindDialog extends BaseDialog implements ThirdBindView {

    /**
     * May be null or empty; TextUtils.isEmpty treats both the same and picks the game-parameter
     * route.
     */
    private final String url;
    /**
     * Used only on the url route; ignored when url is empty.
     */
    private final String eskey;
    private final String orderId;
    private final NdCallbackListener<String> callback;
    private BindPresenter presenter;
    private ListView thirdList;

    public ThirdBindDialog(Activity activity, String url, String eskey, String orderId, NdCallbackListener<String> callback) {
        super(activity);
        this.url = url;
        this.eskey = eskey;
        this.orderId = orderId;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.layout.nd_dialog_third_bind);
        presenter = new ThirdBindPresenter(this, callback);
        thirdList = findViewById(Res.id.nd_lv_third_login);
        thirdList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (TextUtils.isEmpty(url)) {
                    // Only the position is passed, so the presenter must resolve it against the
                    // same platform list it handed to showThirdLoginList.
                    presenter.bindWithGameParam(SdkContext.getInstance().getGameParam(), position, orderId);
                } else {
                    presenter.bindWithUrl(url, eskey, position, orderId);
                }
            }
        });
        findViewById(Res.id.nd_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Called after the click listener is set, so the list is tappable as soon as it appears.
        presenter.loadThirdPlatforms();
    }

    @Override
    public void onBackPressed() {
        // The dialog is closed before the callback runs, so the listener sees it already gone; -12
        // comes with null data.
        closeDialog();
        callback.callback(-12, null);
    }

    @Override
    public void showThirdLoginList(List<LoginConfig> platforms) {
        // A new adapter each call replaces the rows shown before.
        thirdList.setAdapter(new ThirdLoginAdapter(getContext(), platforms));
    }
}
