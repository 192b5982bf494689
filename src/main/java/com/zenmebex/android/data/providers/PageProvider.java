/*
 * Maps content URIs under a gathering to its pages table, with code 1 for the whole collection and
 * code 2 for one page by numeric id; all data access is inherited from AbstractProvider.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;

public class PageProvider extends AbstractProvider {
    public static String AUTHORITY = "org.ncchca.gd.events.PageProvider";

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse(String.format("content://%s/gatherings/%s/pages", AUTHORITY, gatheringId));
    }

    /**
     * Appends the page id as the last segment, giving .../gatherings/{g}/pages/{id}, which matches
     * code 2.
     */
    public static Uri getContentUri(long gatheringId, long pageId) {
        return ContentUris.withAppendedId(getContentUri(gatheringId), pageId);
    }


    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/pages", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/pages/#", 2);
    }

    @Override
    String getPrimaryTableName() {
        return "pages";
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }
}
