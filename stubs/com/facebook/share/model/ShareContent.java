/*
 * Stand-in for the Facebook SDK's ShareContent (see com.facebook.FacebookSdk): what a share posts.
 */
package com.facebook.share.model;

public abstract class ShareContent {
    /** Null when the content can be posted, else why not. */
    public abstract String validate();
}
