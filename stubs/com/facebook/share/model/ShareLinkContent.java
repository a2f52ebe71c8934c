/*
 * Stands in for the Facebook SDK's share model ShareLinkContent (and its builder, here named
 * "a" as the app calls it), which no registry serves. It only carries the title and link.
 */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {

    private final String mTitle;
    private final Uri mLink;

    private ShareLinkContent(String title, Uri link) {
        mTitle = title;
        mLink = link;
    }

    /** The builder. */
    public static class a {
        private String mTitle;
        private Uri mLink;

        public a a(String title) {
            mTitle = title;
            return this;
        }

        public a a(Uri link) {
            mLink = link;
            return this;
        }

        public ShareLinkContent a() {
            return new ShareLinkContent(mTitle, mLink);
        }
    }
}
