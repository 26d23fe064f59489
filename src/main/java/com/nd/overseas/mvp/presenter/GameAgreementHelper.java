/*
 * Both public methods read the SdkContext config and pass the chosen url to open(), which starts
 * an ACTION_VIEW intent from the view's activity. A missing config gives a null url, and open()
 * does nothing for a null or empty url.
 */
package com.nd.overseas.mvp.presenter;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.nd.overseas.internal.SdkContext;
import com.nd.overseas.mvp.view.iview.RegisterView;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.util.LogDebug;

/**
 * Opens the game's own privacy policy and user agreement, whose urls the config gives, in the
 * browser.
 */
class GameAgreementHelper {

    static void showPrivacyPolicy(RegisterView view) {
        NdAppInfo config = SdkContext.getInstance().getConfig();
        open(view, config != null ? config.getGamePrivacyPolicyUrl() : null);
    }

    static void showUserAgreement(RegisterView view) {
        NdAppInfo config = SdkContext.getInstance().getConfig();
        open(view, config != null ? config.getGameEndUserAgreeUrl() : null);
    }

    private static void open(RegisterView view, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // An activity may fail to start, for example with ActivityNotFoundException when nothing
        // on the device handles the url; such a failure is only logged.
        try {
            view.getActivityContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            LogDebug.w("GameAgreementHelper", "cannot open " + url + ": " + e, null);
        }
    }
}
