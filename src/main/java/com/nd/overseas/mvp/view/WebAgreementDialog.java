package com.nd.overseas.mvp.view;

import android.app.Activity;

import com.nd.overseas.mvp.manager.DialogManager;

/**
 * The account agreement as a web page of the account server.
 */
public class WebAgreementDialog extends WebDialog {

    public WebAgreementDialog(Activity activity, String url) {
        super(activity, url, null);
    }

    @Override
    public void onBackPressed() {
        DialogManager.back();
    }
}
