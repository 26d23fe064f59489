package com.nd.third.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Profile;
import com.nd.overseas.internal.SdkContext;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.third.extra.ExtraCallback;

/**
 * Facebook's extra action GET_THIRD_PLATFORM_PHOTO: the address of the signed-in Facebook user's
 * picture, of the intent's "width" and "height" (the config's thirdFbPhotoWidth/Height when not
 * given). Code 0 with the address, or -2 when no Facebook user is signed in.
 */
public class FacebookExtraImpl {

    static final String ACTION_GET_PHOTO = "GET_THIRD_PLATFORM_PHOTO";

    public boolean extraAction(Activity activity, Intent intent, ExtraCallback callback) {
        if (!ACTION_GET_PHOTO.equals(intent.getAction())) {
            return false;
        }
        Profile profile = Profile.getCurrentProfile();
        if (profile == null) {
            callback.onResult(-2, null);
            return true;
        }
        NdAppInfo config = SdkContext.getInstance().getConfig();
        int width = intent.getIntExtra("width", config != null ? config.getThirdFbPhotoWidth() : 50);
        int height = intent.getIntExtra("height", config != null ? config.getThirdFbPhotoHeight() : 50);
        callback.onResult(0, profile.getProfilePictureUri(width, height).toString());
        return true;
    }

    /*
     * The picture needs no activity result.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
