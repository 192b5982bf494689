/*
 * Exposes attendees_links for a gathering at collection and item URIs. Collection deletes are the
 * only behavior not inherited unchanged.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class AttendeeLinkProvider extends AbstractProvider {
    public static String AUTHORITY = "org.ncchca.gd.events.AttendeeLinkProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/attendees_links", COLLECTION);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/attendees_links/#", ITEM);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/attendees_links");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    int delete(int match, Uri uri, String selection, String[] selectionArgs) {
        // A collection delete with a null selection removes only links whose attendee_id no longer
        // exists in attendees. An empty string is not null, so it passes through unchanged, and
        // item deletes are untouched.
        if (match == COLLECTION && selection == null) {
            selection = "attendee_id NOT IN (SELECT _id FROM attendees)";
        }
        return super.delete(match, uri, selection, selectionArgs);
    }

    @Override
    String getPrimaryTableName() {
        return "attendees_links";
    }
}
