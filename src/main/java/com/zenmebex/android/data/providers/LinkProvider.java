/*
 * Maps content URIs for the links of a gathering to the "links" table, handing the base provider
 * its URI matcher and primary table name.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class LinkProvider extends AbstractProvider {

    public static String AUTHORITY = "org.ncchca.gd.events.LinkProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Code 1 matches a gathering's whole link collection and code 2 a single link; each #
        // accepts only a numeric path segment.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/links", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/links/#", 2);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/links");
    }

    @Override UriMatcher getUriMatcher() { return URI_MATCHER; }
    @Override String getPrimaryTableName() { return "links"; }
}
