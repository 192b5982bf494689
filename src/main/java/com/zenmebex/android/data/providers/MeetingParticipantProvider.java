/*
 * Maps content URIs for meeting participant rows of a gathering to the "meetings_participants"
 * table, supplying the base provider its matcher and table name.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class MeetingParticipantProvider extends AbstractProvider {
    public static String AUTHORITY = "org.ncchca.gd.events.MeetingParticipantProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Code 1 covers all participant rows of one gathering, and code 2 adds a numeric row id as
        // the last segment.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/meetings_participants", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/meetings_participants/#", 2);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/meetings_participants");
    }

    @Override UriMatcher getUriMatcher() { return URI_MATCHER; }

    @Override String getPrimaryTableName() { return "meetings_participants"; }
}
