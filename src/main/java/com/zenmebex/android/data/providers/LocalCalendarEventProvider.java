/*
 * Maps content URIs for a gathering's local calendar events to the "local_calendar_events" table,
 * supplying the base provider with the matcher and table name it needs.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class LocalCalendarEventProvider extends AbstractProvider {

    public static String AUTHORITY = "org.ncchca.gd.events.LocalCalendarEventProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Code 1 covers all local calendar events of one gathering; code 2 adds a numeric row id
        // as the final path segment.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/local_calendar_events", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/local_calendar_events/#", 2);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/local_calendar_events");
    }

    @Override UriMatcher getUriMatcher() { return URI_MATCHER; }
    @Override String getPrimaryTableName() { return "local_calendar_events"; }
}
