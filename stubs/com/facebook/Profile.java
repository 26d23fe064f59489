/*
 * Stand-in for the Facebook SDK's Profile (see FacebookSdk): the signed-in user's public profile.
 */
package com.facebook;

import android.net.Uri;

public final class Profile {
    private static Profile current;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static synchronized Profile getCurrentProfile() {
        return current;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getName() {
        return name;
    }

    /** The picture's address at Facebook's graph host; the placeholder host stands for it. */
    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse("https://graph.facebook.example/" + id + "/picture?width=" + width + "&height=" + height);
    }
}
