/*
 * Serves the exhibitors_terms link table for one gathering through a single collection URI. Each
 * change is forwarded to the gathering's ExhibitorProvider collection, since exhibitor queries
 * read this table for their category terms and group join.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentResolver;
import android.content.UriMatcher;
import android.net.Uri;

public class ExhibitorTermProvider extends AbstractProvider
{
    //  Constants
    public static String AUTHORITY = "org.ncchca.gd.events.ExhibitorTermProvider";

    //  Table Configuration
    @Override
    String getPrimaryTableName()
    {
        return "exhibitors_terms";
    }

    //  UriMatchers
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    static
    {
        // Only code 1 is registered, so row-level URIs with a trailing id are not matched.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/exhibitors_terms", 1);
    }

    //  Uris
    public static Uri getContentUri(long gatheringId)
    {
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/gatherings/" + gatheringId + "/exhibitors_terms");
    }

    //  Notifier
    @Override
    void notifyChange(int matchCode, Uri uri)
    {
        super.notifyChange(matchCode, uri);

        // notify associated exhibitors
        getContentResolver()
                .notifyChange(ExhibitorProvider.getContentUri(getGatheringId(uri)), null);
    }
}
