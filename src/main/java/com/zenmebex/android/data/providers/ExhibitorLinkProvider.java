/*
 * Serves the exhibitors_links table for one gathering, with a collection URI built by
 * getContentUri and a numeric item form matched as code 2. It adds no notifications beyond the
 * base class.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentResolver;
import android.content.UriMatcher;
import android.net.Uri;

public class ExhibitorLinkProvider extends AbstractProvider
{
    //  Constants
    public static String AUTHORITY = "org.ncchca.gd.events.ExhibitorLinkProvider";

    //  Table Configuration
    @Override
    String getPrimaryTableName()
    {
        return "exhibitors_links";
    }

    // UriMatchers
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    static
    {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/exhibitors_links", 1);
        // Item URIs carry a numeric row id after the collection path, e.g.
        // gatherings/3/exhibitors_links/40.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/exhibitors_links/#", 2);
    }

    //  Uris
    public static Uri getContentUri(long gatheringId)
    {
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/gatherings/" + gatheringId + "/exhibitors_links");
    }
}
