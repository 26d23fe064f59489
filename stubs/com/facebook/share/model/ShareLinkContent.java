/*
 * Stand-in for the Facebook SDK's ShareLinkContent (see com.facebook.FacebookSdk): a link, with
 * the player's quote.
 */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {
    private final Uri contentUrl;
    private final String quote;

    ShareLinkContent(Builder builder) {
        contentUrl = builder.contentUrl;
        quote = builder.quote;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    /**
     * validate is this stub's own; the SDK's content has none and its dialogs check content.
     */
    @Override
    public String validate() {
        return contentUrl == null && (quote == null || quote.isEmpty()) ? "Nothing to share" : null;
    }

    public static final class Builder {
        private Uri contentUrl;
        private String quote;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setQuote(String quote) {
            this.quote = quote;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
