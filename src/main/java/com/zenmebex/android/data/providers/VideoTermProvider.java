/*
 * Serves the videos_terms link table under gathering-scoped URIs. Every change also notifies
 * observers of that gathering's video URI, since VideoProvider queries can join this table.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class VideoTermProvider extends AbstractProvider {

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    public static String AUTHORITY = "org.ncchca.gd.events.VideoTermProvider";

    protected static final int VIDEO_TERM = 1;

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/videos_terms", VIDEO_TERM);
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    public static Uri getContentUri(long gatheringId) {

        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/videos_terms");
    }

    @Override
    void notifyChange(int match, Uri uri) {
        super.notifyChange(match, uri);

        // The gathering id comes from the changed URI, so only the matching gathering's video list
        // is told to refresh.
        Uri videoUri = VideoProvider.getContentUri(getGatheringId(uri));
        getContentResolver().notifyChange(videoUri, null);
    }

    @Override
    String getPrimaryTableName() {
        return "videos_terms";
    }

}
