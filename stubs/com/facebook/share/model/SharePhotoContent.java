/*
 * Stand-in for the Facebook SDK's SharePhotoContent (see com.facebook.FacebookSdk).
 */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos;

    SharePhotoContent(List<SharePhoto> photos) {
        this.photos = photos;
    }

    /**
     * This stub's own check; the SDK's content has no validate, its dialogs check photos.
     */
    @Override
    public String validate() {
        for (SharePhoto photo : photos) {
            if (photo.getImageUrl() == null) {
                return "A photo needs an image";
            }
        }
        return photos.isEmpty() ? "No photo to share" : null;
    }

    public static final class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(new ArrayList<>(photos));
        }
    }
}
