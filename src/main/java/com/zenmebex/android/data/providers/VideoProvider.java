/*
 * Routes a gathering's video content URIs to the "videos" table. The static matcher and the
 * getContentUri builders share one authority and path shape, so built URIs resolve to the VIDEOS
 * or VIDEO code. prepareQuery adds term joins only when the caller asks for the group-term column.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zenmebex.android.data.QueryExecution;

public class VideoProvider extends AbstractProvider {

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    public static String AUTHORITY = "org.ncchca.gd.events.VideoProvider";

    protected static final int VIDEOS = 1;
    protected static final int VIDEO = 2;

    static {
        // "#" matches one numeric segment, so "gatherings/7/videos" gives VIDEOS and
        // "gatherings/7/videos/12" gives VIDEO.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/videos", VIDEOS);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/videos/#", VIDEO);
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    public interface Columns extends BaseColumns {
        public static String NAME = "name";
        public static String SUBHEAD = "subhead";
        public static String DESCRIPTION = "description";
        public static String AVERAGE_RATING = "average_rating";
        public static String UNIVERSAL_ENCODED_URL = "universal_encoded_url";
        public static String PLAYLIST_URL = "playlist_url";
        /**
         * Not one column name but a two-column SQL fragment with aliases. It only works with the
         * "group_terms" alias that prepareQuery joins in, and prepareQuery detects it by this
         * exact string.
         */
        public static String TERM_GROUP_NAME = "group_terms.name AS group_name, group_terms.category_id AS group_category_id";
    }

    public static Uri getContentUri(long gatheringId) {

        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/videos");
    }

    public static Uri getContentUri(long gatheringId, long videoId) {
        return ContentUris.withAppendedId(VideoProvider.getContentUri(gatheringId), videoId);
    }


    @Override
    void prepareQuery(QueryExecution query) {
        super.prepareQuery(query);

        if(query.isProjecting(Columns.TERM_GROUP_NAME)) {
            // Joins through videos_terms to terms, then groups by video id so that a video linked
            // to several terms still yields one row.
            query.appendLeftOuterJoin("videos_terms", "vt", "videos._id = vt.video_id")
                    .appendLeftOuterJoin("terms", "group_terms", "group_terms._id = vt.term_id")
                    .setGroupBy("videos._id");

        }
    }

    @Override
    String getPrimaryTableName() {
        return "videos";
    }
}
