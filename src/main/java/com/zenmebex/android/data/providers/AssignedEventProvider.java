/*
 * Exposes the assigned_events table of a gathering through one collection URI; item URIs do not
 * match and are rejected by the base operations. Writes here also notify the event and
 * scheduled-event collections of the same gathering, so cursors on those URIs reload after
 * assignments change.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class AssignedEventProvider extends AbstractProvider {
    public static String AUTHORITY = "org.ncchca.gd.events.AssignedEventProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/assigned_events", COLLECTION);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/assigned_events");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    void notifyChange(int match, Uri uri) {
        super.notifyChange(match, uri);
        long gatheringId = getGatheringId(uri);

        getContentResolver().notifyChange(EventProvider.getContentUri(gatheringId), null);
        getContentResolver().notifyChange(ScheduledEventProvider.getContentUri(gatheringId), null);
    }

    @Override
    String getPrimaryTableName() {
        return "assigned_events";
    }
}
