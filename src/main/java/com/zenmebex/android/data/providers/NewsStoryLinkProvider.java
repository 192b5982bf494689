/*
 * Maps content URIs under a gathering to its news_stories_links table, with code 1 for the
 * collection and code 2 for one row by id; all data access is inherited from AbstractProvider.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class NewsStoryLinkProvider extends AbstractProvider {
    public static String AUTHORITY = "org.ncchca.gd.events.NewsStoryLinkProvider";

    /**
     * Only the collection URI has a builder; a single-row URI matches code 2 when written as
     * .../news_stories_links/{id} with a numeric id.
     */
    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/news_stories_links");
    }

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/news_stories_links", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/news_stories_links/#", 2);
    }

    @Override
    String getPrimaryTableName() {
        return "news_stories_links";
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }
}
