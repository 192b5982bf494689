/*
 * Exposes the attendee_profile table of a gathering through a single collection URI. Query,
 * insert, bulk insert, update and delete all use the base class unchanged, and item URIs fall to
 * its IllegalArgumentException branches.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class AttendeeProfileProvider extends AbstractProvider {
    public static String AUTHORITY = "org.ncchca.gd.events.AttendeeProfileProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/attendee_profile", COLLECTION);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/attendee_profile");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "attendee_profile";
    }
}
