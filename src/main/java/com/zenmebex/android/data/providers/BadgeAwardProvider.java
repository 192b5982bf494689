/*
 * Exposes badge_awards for a gathering at collection and item URIs. Writes also notify the
 * leaderboard attendees URI, whose query inner-joins this table. That URI is not under this
 * provider's path, so the base notification alone would not reach it.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

public class BadgeAwardProvider extends AbstractProvider {
    public static String AUTHORITY = "org.ncchca.gd.events.BadgeAwardProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/badge_awards", COLLECTION);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/badge_awards/#", ITEM);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/badge_awards");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    void notifyChange(int match, Uri uri) {
        super.notifyChange(match, uri);
        getContentResolver().notifyChange(AttendeeProvider.getLeaderboardAttendeesUri(getGatheringId(uri)), null);
    }

    @Override
    String getPrimaryTableName() {
        return "badge_awards";
    }

    public interface Columns extends BaseColumns {
        /**
         * Qualified for use in joins; ATTENDEE_ID stays bare because AttendeeProvider prefixes it
         * with its own alias, as in "ba.attendee_id".
         */
        String _ID = "badge_awards._id";

        String ATTENDEE_ID = "attendee_id";
    }
}
