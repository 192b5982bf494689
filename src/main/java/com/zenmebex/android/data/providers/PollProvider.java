/*
 * Maps a gathering's polls to the polls table, as a collection (code 1) and as single rows (code
 * 2), through the base provider.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;

public class PollProvider extends AbstractProvider {

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    public static String AUTHORITY = "org.ncchca.gd.events.PollProvider";
    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/polls", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/polls/#", 2);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://"+ AUTHORITY +"/gatherings/"+ gatheringId +"/polls");
    }

    public static Uri getContentUri(long gatheringId, long pollId) {
        // Appends the poll id to the collection URI, for example gatherings/3/polls/9, which
        // matches code 2.
        return ContentUris.withAppendedId(getContentUri(gatheringId), pollId);
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "polls";
    }
}
