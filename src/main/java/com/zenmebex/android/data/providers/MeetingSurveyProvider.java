/*
 * Maps content URIs for meeting-to-survey link rows of a gathering to the "meetings_surveys"
 * table; MeetingProvider joins this table to list a meeting's surveys.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public final class MeetingSurveyProvider extends AbstractProvider {
    public static String AUTHORITY = "org.ncchca.gd.events.MeetingSurveyProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Code 1 covers every link row of a gathering, and code 2 selects one row by its numeric
        // id.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/meetings_surveys", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/meetings_surveys/#", 2);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/meetings_surveys");
    }

    @Override UriMatcher getUriMatcher() { return URI_MATCHER; }

    @Override String getPrimaryTableName() { return "meetings_surveys"; }
}
