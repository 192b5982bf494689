/*
 * Serves the events_terms table for one gathering through a single collection URI,
 * gatherings/<id>/events_terms. Each change also notifies the same gathering's EventProvider
 * collection, after the base notification has run.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentResolver;
import android.content.UriMatcher;
import android.net.Uri;

public class EventTermProvider extends AbstractProvider {
    //  Constants
    public static String AUTHORITY = "org.ncchca.gd.events.EventTermProvider";

    //  Table Configuration
    @Override
    String getPrimaryTableName()
    {
        return "events_terms";
    }

    //  UriMatchers
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    static
    {
        // Code 1 is the only registered path, so item URIs with a trailing id return no match.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events_terms", 1);
    }

    //  Uris
    public static Uri getContentUri(long gatheringId)
    {
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/gatherings/" + gatheringId + "/events_terms");
    }

    //  Notifier
    @Override
    void notifyChange(int matchCode, Uri uri)
    {
        // The gathering id that getGatheringId reads from this URI is reused to build the
        // EventProvider URI below.
        super.notifyChange(matchCode, uri);

        // notify associated events
        getContentResolver()
                .notifyChange(EventProvider.getContentUri(getGatheringId(uri)), null);
    }
}
