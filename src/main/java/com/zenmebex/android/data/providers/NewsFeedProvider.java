/*
 * Maps content URIs under a gathering to its news_feeds table, with code 1 for the whole
 * collection and code 2 for one feed by numeric id; reading and writing are inherited from
 * AbstractProvider.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

public class NewsFeedProvider extends AbstractProvider {

    public static String AUTHORITY = "org.ncchca.gd.events.NewsFeedProvider";

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse(String.format("content://%s/gatherings/%s/news_feeds", AUTHORITY, gatheringId));
    }

    public static Uri getContentUri(long gatheringId, long newsFeedId) {
        return ContentUris.withAppendedId(getContentUri(gatheringId), newsFeedId);
    }

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/news_feeds", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/news_feeds/#", 2);
    }

    @Override
    String getPrimaryTableName() {
        return "news_feeds";
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    public interface Columns extends BaseColumns {
        /**
         * Qualified with the table name so the column stays unambiguous in a query that joins
         * another table with its own _id; it hides BaseColumns._ID for callers using this
         * interface.
         */
        String _ID = "news_feeds._id";
        String NAME = "name";
        String FEED_URL = "feed_url";
    }
}
