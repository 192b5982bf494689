/*
 * Exposes attendees_terms for a gathering through one collection URI. A collection delete with a
 * null selection removes only rows whose attendee no longer exists. Every write also notifies the
 * attendees collection, whose term projections read this table, so attendee cursors reload after
 * term links change.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class AttendeeTermProvider extends AbstractProvider {
    public static String AUTHORITY = "org.ncchca.gd.events.AttendeeTermProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/attendees_terms", COLLECTION);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/attendees_terms");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    int delete(int match, Uri uri, String selection, String[] selectionArgs) {
        if (match == COLLECTION && selection == null) {
            selection = "attendee_id NOT IN (SELECT _id FROM attendees)";
        }
        return super.delete(match, uri, selection, selectionArgs);
    }

    @Override
    void notifyChange(int match, Uri uri) {
        super.notifyChange(match, uri);
        getContentResolver().notifyChange(AttendeeProvider.getContentUri(getGatheringId(uri)), null);
    }

    @Override
    String getPrimaryTableName() {
        return "attendees_terms";
    }
}
