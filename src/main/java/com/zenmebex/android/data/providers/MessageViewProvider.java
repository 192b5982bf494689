/*
 * Exposes a gathering's message_views table directly, the same table MessageProvider reads and
 * writes for read state; all data access is inherited from AbstractProvider.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;

public class MessageViewProvider extends AbstractProvider {
    public static String AUTHORITY = "org.ncchca.gd.events.MessageViewProvider";

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse(String.format("content://%s/gatherings/%s/message_views", AUTHORITY, gatheringId));
    }

    public static Uri getContentUri(long gatheringId, long messageViewId) {
        return ContentUris.withAppendedId(getContentUri(gatheringId), messageViewId);
    }

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only the collection pattern is registered, so URIs from the two-argument getContentUri
        // match no pattern and the matcher returns NO_MATCH for them.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/message_views", 1);
    }

    @Override
    String getPrimaryTableName() {
        return "message_views";
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

}
