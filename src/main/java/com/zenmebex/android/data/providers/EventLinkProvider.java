/*
 * Maps a gathering's events_links table to content URIs, with a collection under code 1 and single
 * rows under code 2. Query, insert and delete behaviour comes from AbstractProvider; only the
 * authority, matcher and table name are supplied here.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentResolver;
import android.content.UriMatcher;
import android.net.Uri;

public class EventLinkProvider extends AbstractProvider {

    public static String AUTHORITY = "org.ncchca.gd.events" + ".EventLinkProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY +
                "/gatherings/" + gatheringId + "/events_links"
        );
    }
    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events_links", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events_links/#", 2);
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "events_links";
    }
}
