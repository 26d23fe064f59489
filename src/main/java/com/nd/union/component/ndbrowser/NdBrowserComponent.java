/*
 * Bridges union-SDK component messages to the NDBrowser in-app browser: sendMessage dispatches a
 * message type to initialise, close, launch or forward activity results to the browser. Both
 * launch paths fetch the union device ID asynchronously, build a Config from it, the signed-in
 * user's token and Bundle display flags, then call NDBrowser.launch. They relay the browser's
 * open, close and message events to the caller's UnionCallback. The one-time-token path first asks
 * UnionGameSDK.extraAction for a token behind a loading dialog and appends it to the URL as a
 * query parameter. On failure it reports -2 instead of opening the browser.
 */
package com.nd.union.component.ndbrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.nd.browser.sdk.BwCallback;
import com.nd.browser.sdk.Config;
import com.nd.browser.sdk.NDBrowser;
import com.nd.device.DeviceCallback;
import com.nd.device.NdDeviceUtils;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.component.IComponent;
import com.nd.union.model.UnionStateCode;
import com.nd.union.mvp.manager.DialogManager;
import com.nd.union.view.UnionToast;

public class NdBrowserComponent implements IComponent {
    @Override
    public <T> boolean sendMessage(Context context, String messageType, Bundle params, UnionCallback<T> callback) {
        // A null or empty message type is rejected before the switch, because a switch on a null
        // String would throw.
        if (TextUtils.isEmpty(messageType)) {
            return false;
        }

        // Message types not listed here fall through silently, with no callback and the same false
        // result.
        switch (messageType) {
            case "init":
                init(context, params);
                break;
            case "launchBrowser":
                launchBrowser(context, params, callback);
                break;
            case "closeBrowser":
                closeBrowser();
                break;
            case "launchBrowserWithOneTimeToken":
                launchBrowserWithOneTimeToken(context, params, callback);
                break;
            case "onActivityResult":
                // Requires the context to be an Activity and params to be non-null; the request
                // code, result code and Intent are read back under the union_component_ keys.
                NDBrowser.onActivityResult((Activity) context, params.getInt("union_component_request_code"),
                        params.getInt("union_component_result_code"), (Intent) params.getParcelable("union_component_data"));
                break;

        }
        // Returns false for every message, including handled ones, so callers cannot use the
        // result to tell whether a type was recognised.
        return false;
    }


    private void closeBrowser() {
        NDBrowser.close();
    }

    private void init(Context context, Bundle params) {
        // The params Bundle is accepted only to match the dispatch signature and is not read.
        NDBrowser.init(context);
    }

    private <T> void launchBrowser(final Context context, final Bundle params, final UnionCallback<T> callback) {
        // Everything below runs inside the device-ID callback, so the browser opens only after the
        // ID lookup answers and this method returns before launch.
        NdDeviceUtils.getUnionDeviceId(context, new DeviceCallback() {
            @Override
            public void onResult(String deviceId) {
                // The URL is passed through unchanged, including null when the Bundle has no "url"
                // entry.
                String url = params.getString("url");
                Config config = new Config();
                // An empty device ID or a missing user leaves that Config field unset rather than
                // setting it to an empty value.
                if (!TextUtils.isEmpty(deviceId)) {
                    config.setUniDeviceId(deviceId);
                }
                if (UnionGameSDK.getUserInfo() != null) {
                    config.setUniToken(UnionGameSDK.getUserInfo().token);
                }

                // Each flag defaults to true when absent, so an empty Bundle gives a full-screen,
                // landscape browser with the bottom menu.
                boolean isFullScreen = params.getBoolean("isFullScreen", true);
                boolean isWithBottomMenu = params.getBoolean("isWithBottomMenu", true);
                boolean isLandscape = params.getBoolean("isLandscape", true);

                config.setFullScreen(isFullScreen);
                config.setWithBottomMenu(isWithBottomMenu);

                // 0 = landscape, 1 = portrait
                if (isLandscape) {
                    config.setOrientation(0);
                } else {
                    config.setOrientation(1);
                }

                // Each browser event maps to one state code: launch gives ND_BROWSER_OPEN, close
                // gives ND_BROWSER_CLOSE and a page message gives ND_BROWSER_MESSAGE.
                NDBrowser.launch(context, url, config, new BwCallback() {


                    @Override
                    public void onLaunch() {
                        if (callback != null) {
                            callback.callback(UnionStateCode.ND_BROWSER_OPEN, null);
                        }
                    }

                    @Override
                    public void onClose() {
                        if (callback != null) {
                            callback.callback(UnionStateCode.ND_BROWSER_CLOSE, null);
                        }
                    }

                    @Override
                    public void sendMessage(String message) {
                        if (callback != null) {
                            // The String message is cast unchecked to T, so a callback whose T is
                            // not String fails only when it uses the value.
                            callback.callback(UnionStateCode.ND_BROWSER_MESSAGE, (T) message);
                        }
                    }
                });

            }
        });
    }

    /**
     * Role, server and account fields are copied from params into a GET_ONETIME_TOKEN Intent;
     * missing keys travel as null extras.
     */
    private <T> void launchBrowserWithOneTimeToken(final Context context, final Bundle params, final UnionCallback<T> callback) {
        String roleId = params.getString("roleId");
        String roleName = params.getString("roleName");
        String serverId = params.getString("serverId");
        String serverName = params.getString("serverName");
        String zoneId = params.getString("zoneId");
        String asAccountId = params.getString("asAccountId");
        String accountSign = params.getString("accountSign");
        String gameSign = params.getString("gameSign");
        String extra = params.getString("extra");

        Intent intent = new Intent();
        intent.setAction("GET_ONETIME_TOKEN");
        intent.putExtra("roleId", roleId);
        intent.putExtra("roleName", roleName);
        intent.putExtra("serverId", serverId);
        intent.putExtra("serverName", serverName);
        intent.putExtra("zoneId", zoneId);
        intent.putExtra("asAccountId", asAccountId);
        intent.putExtra("accountSign", accountSign);
        intent.putExtra("gameSign", gameSign);
        intent.putExtra("extra", extra);
        // Requires an Activity context; the dialog is hidden as the first step of the result
        // callback in both branches, so it cannot outlive the request.
        DialogManager.showLoadingDialog((Activity) context);
        UnionGameSDK.extraAction(context, intent, new UnionCallback<String>() {
            @Override
            public void callback(int status, final String oneTimeToken) {
                DialogManager.hideLoadingDialog();
                // Success needs both status 0 and a non-empty token; a status of 0 with an empty
                // token takes the failure branch.
                if (status == 0 && !TextUtils.isEmpty(oneTimeToken)) {
                    NdDeviceUtils.getUnionDeviceId(context, new DeviceCallback() {
                        @Override
                        public void onResult(String deviceId) {
                            String url = params.getString("url");
                            // With a token abc, "page?a=1" becomes "page?a=1&oneTimeToken=abc" and
                            // "page" becomes "page?oneTimeToken=abc"; an empty URL is left as is.
                            if (!TextUtils.isEmpty(url)) {
                                if (url.contains("?")) {
                                    url = url + "&" + "oneTimeToken=" + oneTimeToken;
                                } else {
                                    url = url + "?" + "oneTimeToken=" + oneTimeToken;
                                }
                            }
                            // The Config and the event relay below repeat launchBrowser, so a
                            // change to one launch path usually needs to be made in both.
                            Config config = new Config();
                            if (!TextUtils.isEmpty(deviceId)) {
                                config.setUniDeviceId(deviceId);
                            }
                            if (UnionGameSDK.getUserInfo() != null) {
                                config.setUniToken(UnionGameSDK.getUserInfo().token);
                            }

                            boolean isFullScreen = params.getBoolean("isFullScreen", true);
                            boolean isWithBottomMenu = params.getBoolean("isWithBottomMenu", true);
                            boolean isLandscape = params.getBoolean("isLandscape", true);

                            config.setFullScreen(isFullScreen);
                            config.setWithBottomMenu(isWithBottomMenu);

                            // 0 = landscape, 1 = portrait
                            if (isLandscape) {
                                config.setOrientation(0);
                            } else {
                                config.setOrientation(1);
                            }

                            NDBrowser.launch(context, url, config, new BwCallback() {


                                @Override
                                public void onLaunch() {
                                    if (callback != null) {
                                        callback.callback(UnionStateCode.ND_BROWSER_OPEN, null);
                                    }
                                }

                                @Override
                                public void onClose() {
                                    if (callback != null) {
                                        callback.callback(UnionStateCode.ND_BROWSER_CLOSE, null);
                                    }
                                }

                                @Override
                                public void sendMessage(String message) {
                                    if (callback != null) {
                                        callback.callback(UnionStateCode.ND_BROWSER_MESSAGE, (T) message);
                                    }
                                }
                            });

                        }
                    });
                } else {
                    // The toast appears only when getMessage() returns text, and the caller is
                    // still told of the failure afterwards.
                    if (!TextUtils.isEmpty(getMessage())) {
                        UnionToast.showToast(context, getMessage());
                    }
                    if (callback != null) {
                        // The failure is reported as -2 with a null value, whatever status
                        // extraAction returned.
                        callback.callback(-2, null);
                    }
                }
            }
        });
    }
}
