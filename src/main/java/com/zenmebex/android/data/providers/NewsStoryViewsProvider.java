/*
 * Exposes a gathering's news_story_views table, which NewsStoryProvider joins to compute its
 * viewed column. Single inserts bypass the base insert and write the table directly. Both insert
 * paths notify the NewsStoryProvider collection URI, so story lists observing it re-query their
 * viewed flags.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;
import android.support.annotation.NonNull;

public class NewsStoryViewsProvider extends AbstractProvider {
    public static String AUTHORITY = "org.ncchca.gd.events.NewsStoryViewsProvider";

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse(String.format("content://%s/gatherings/%s/news_story_views", AUTHORITY, gatheringId));
    }

    public static Uri getContentUri(long gatheringId, long newsStoryViewId) {
        return ContentUris.withAppendedId(getContentUri(gatheringId), newsStoryViewId);
    }

    public static Uri getViewsUri(long gatheringId, long newsStoryViewId) {
        return getContentUri(gatheringId, newsStoryViewId).buildUpon().appendPath("views").build();
    }


    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/news_story_views", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/news_story_views/#", 2);
        // Views URIs map to the same code 1 as the plain collection URI.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/news_story_views/#/views", 1);
    }

    @Override
    String getPrimaryTableName() {
        return "news_story_views";
    }


    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    /**
     * Notifies the news story collection URI in addition to whatever the base bulkInsert notifies.
     */
    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        notifyChange(1, NewsStoryProvider.getContentUri(getGatheringId(uri)));
        return super.bulkInsert(uri, values);
    }

    /**
     * Ignores match, so item, views and collection URIs all insert into the same table, and the
     * row id from the database insert is returned unchanged.
     */
    @Override
    long insert(int match, Uri uri, ContentValues values) {
        Long id = getDatabase(getGatheringId(uri)).insert("news_story_views", null, values);
        notifyChange(1, NewsStoryProvider.getContentUri(getGatheringId(uri)));
        return id;
    }
}
