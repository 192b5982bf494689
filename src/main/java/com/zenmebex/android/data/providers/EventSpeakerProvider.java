/*
 * Serves the events_speakers table for one gathering through a single collection URI,
 * gatherings/<id>/events_speakers. The static matcher and getContentUri must keep the same path
 * shape, and each change is also sent to that gathering's EventProvider collection after the base
 * notification.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentResolver;
import android.content.UriMatcher;
import android.net.Uri;

public class EventSpeakerProvider extends AbstractProvider {
    //  Constants
    public static String AUTHORITY = "org.ncchca.gd.events.EventSpeakerProvider";

    //  Table Configuration
    @Override
    String getPrimaryTableName()
    {
        return "events_speakers";
    }

    //  UriMatchers
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    static
    {
        // Only the collection path is registered, as code 1, so an item URI such as
        // gatherings/7/events_speakers/3 gets no match.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events_speakers", 1);
    }

    //  Uris
    public static Uri getContentUri(long gatheringId)
    {
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/gatherings/" + gatheringId + "/events_speakers");
    }

    //  Notifier
    @Override
    void notifyChange(int matchCode, Uri uri)
    {
        super.notifyChange(matchCode, uri);

        // notify associated events
        getContentResolver()
                .notifyChange(EventProvider.getContentUri(getGatheringId(uri)), null);
    }
}
