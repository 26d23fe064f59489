package com.nd.union.component.facebook.groups;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.component.IComponent;
import com.nd.union.model.UnionStateCode;
import com.nd.union.view.UnionToast;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookGroupsComponent implements IComponent {
    private static final String TAG = "FacebookAdsComponent";

    @Override
    public <T> boolean sendMessage(Context context, String cmd, Bundle data, UnionCallback<T> callback) {
        // Commands are matched by exact string. An unknown command does nothing and never invokes
        // the callback.
        switch (cmd) {
            case "openFbGroup":
                // This cast is unchecked, but it holds in practice because this path only ever
                // passes null as the callback data.
                openFbGroup(context, data, (UnionCallback<String>) callback);
                break;
            case "openThirdGroup":
                openThirdGroup(context, data, callback);
                break;
            default:
                break;
        }
        // Returns false for every command, handled or not, so the result does not tell the caller
        // whether the command was recognized.
        return false;
    }

    /**
     * Reports 0 once startActivity returns without throwing. Reports -3 if building or starting
     * the intent throws, for example when no activity can handle the URL.
     */
    private <T> void openThirdGroup(Context context, Bundle data, UnionCallback<T> callback) {
        String url = data.getString("url");
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            if (callback != null) {
                callback.callback(-3, null);
            }
            return;
        }
        if (callback != null) {
            callback.callback(0, null);
        }
    }

    /**
     * Callback codes are: -3 for a missing group id, no logged-in user or a launch failure; -2
     * when the bound-account lookup fails; -1 when a confirmation dialog is declined; 0 after
     * Facebook opens; UnionStateCode values for the binding and install branches.
     */
    private void openFbGroup(final Context context, Bundle data, final UnionCallback<String> callback) {
        final String groupId = data.getString("groupId");
        // Defaults to true when absent. False skips the binding check, so the group opens for any
        // logged-in user.
        final boolean bindFb = data.getBoolean("bindFb", true);
        // TextUtils.isEmpty treats both null and "" as missing.
        if (TextUtils.isEmpty(groupId)) {
            UnionToast.showToast(context, R.string.nd_uin_group_id_require);
            if (callback != null) {
                callback.callback(-3, null);
            }
            return;
        }
        if (UnionGameSDK.getUserInfo() == null) {
            UnionToast.showToast(context, R.string.nd_uin_not_login);
            if (callback != null) {
                callback.callback(-3, null);
            }
            return;
        }
        // The lookup is asynchronous, so everything after this point, including the callbacks on
        // this path, runs inside its reply.
        Intent intent = new Intent("GET_HAS_BIND_THIRD_PLATFORM_LIST");
        UnionGameSDK.extraAction(context, intent, new UnionCallback<String>() {
            @Override
            public void callback(int errorCode, String data) {
                if (errorCode == 0) {
                    boolean hasBindFb;
                    if (bindFb) {
                        hasBindFb = isHasBindFb(data);
                    } else {
                        hasBindFb = true;
                    }
                    if (hasBindFb) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("fb://group/" + groupId));
                            context.startActivity(intent);
                            if (callback != null) {
                                callback.callback(0, null);
                            }
                        } catch (ActivityNotFoundException nfe) {
                            // This catch must stay before the general Exception catch.
                            // ActivityNotFoundException is a subclass of Exception, and Java
                            // rejects a catch that can never be reached.
                            doInstallFb(context, callback);
                        } catch (Exception e) {
                            UnionToast.showToast(context, R.string.nd_uin_not_run_facebook);
                            if (callback != null) {
                                callback.callback(-3, null);
                            }
                        }
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("content", context.getString(R.string.nd_uin_not_bind_facebook_content));
                        bundle.putString("cancelText", context.getString(R.string.nd_uin_cancel));
                        bundle.putString("confirmText", context.getString(R.string.nd_uin_confirm));
                        UnionGameSDK.sendMessage(context, "show_confirm_dialog", bundle, new UnionCallback<String>() {
                            @Override
                            public void callback(int errorCode, String data) {
                                if (errorCode == 0) {
                                    if (callback != null) {
                                        // BIND_THIRD_PLATFORM_FB only reports that the user confirmed; nothing here
                                        // starts a binding.
                                        callback.callback(UnionStateCode.BIND_THIRD_PLATFORM_FB, null);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.callback(-1, null);
                                    }
                                }
                            }
                        });
                    }
                } else {
                    // On failure, the lookup's data string is treated as a message and shown only
                    // when it is non-empty.
                    if (!TextUtils.isEmpty(data)) {
                        UnionToast.showToast(context, data);
                    }
                    if (callback != null) {
                        callback.callback(-2, null);
                    }
                }
            }
        });
    }

    /**
     * Asks the user to confirm, then opens Facebook's store listing. It tries the Play Store app
     * first and a web URL second. It reports -3 if neither can be opened and -1 if the user
     * declines.
     */
    private void doInstallFb(final Context context, final UnionCallback<String> callback) {
        Bundle data = new Bundle();
        data.putString("content", context.getString(R.string.nd_uin_not_install_facebook_content));
        data.putString("cancelText", context.getString(R.string.nd_uin_cancel));
        data.putString("confirmText", context.getString(R.string.nd_uin_confirm));
        UnionGameSDK.sendMessage(context, "show_confirm_dialog", data, new UnionCallback<String>() {
            @Override
            public void callback(int errorCode, String data) {
                if (errorCode == 0) {
                    try {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse("market://details?id=com.facebook.katana"));
                        // Pinning the package limits the market URI to the Play Store app. The
                        // resolveActivity check makes a device without that app fall through to
                        // the web link instead of throwing.
                        marketIntent.setPackage("com.android.vending");
                        if (marketIntent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(marketIntent);
                            if (callback != null) {
                                // INSTALL_THIRD_PLATFORM_FB means the store page was opened, not that Facebook got
                                // installed.
                                callback.callback(UnionStateCode.INSTALL_THIRD_PLATFORM_FB, null);
                            }
                        } else {
                            Intent playIntent = new Intent(Intent.ACTION_VIEW);
                            playIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.katana"));
                            if (playIntent.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(playIntent);
                                if (callback != null) {
                                    callback.callback(UnionStateCode.INSTALL_THIRD_PLATFORM_FB, null);
                                }
                            } else {
                                // Neither the store app nor any browser can handle the listing.
                                if (callback != null) {
                                    callback.callback(-3, null);
                                }
                            }
                        }
                    } catch (ActivityNotFoundException nfe) {
                        if (callback != null) {
                            callback.callback(-3, null);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.callback(-1, null);
                    }
                }
            }
        });
    }

    /**
     * Returns true only when the JSON array contains an object whose thirdType is 1.
     */
    private boolean isHasBindFb(String data) {
        try {
            JSONArray jsonArray = new JSONArray(data);
            // An empty array means no bound accounts.
            if (jsonArray.length() == 0) {
                return false;
            }
            // For [{"thirdType":2},{"thirdType":1}] the loop returns true at index 1, while
            // [{"thirdType":2}] falls through to false.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // optInt returns 0 for a missing or non-numeric thirdType, so such entries never
                // match.
                int thirdType = jsonObject.optInt("thirdType");
                if (thirdType == 1) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Malformed JSON, or an element that is not an object, ends here and counts as not
            // bound.
            return false;
        }
        return false;
    }
}
