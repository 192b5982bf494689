/*
 * Exposes the badges table of a gathering at collection and item URIs. It relies on the base class
 * for every operation, MIME type and notification, and defines only the matcher and table name.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class BadgeProvider extends AbstractProvider {
    public static String AUTHORITY = "org.ncchca.gd.events.BadgeProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/badges", COLLECTION);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/badges/#", ITEM);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/badges");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "badges";
    }
}
