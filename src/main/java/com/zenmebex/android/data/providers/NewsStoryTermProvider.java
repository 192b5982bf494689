/*
 * Maps content URIs under a gathering to its news_stories_terms link table, with code 1 for the
 * collection and code 2 for one row by id; NewsStoryProvider's term-group and category-list
 * columns read this table in SQL.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class NewsStoryTermProvider extends AbstractProvider {

    public static String AUTHORITY = "org.ncchca.gd.events.NewsStoryTermProvider";

    /**
     * Only the collection URI has a builder; the item pattern expects a numeric last segment.
     */
    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/news_stories_terms");
    }


    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/news_stories_terms", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/news_stories_terms/#", 2);
    }

    @Override
    String getPrimaryTableName() {
        return "news_stories_terms";
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }
}
