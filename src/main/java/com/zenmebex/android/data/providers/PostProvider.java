/*
 * Maps a gathering's posts to the posts table, as a collection (code 1) and as single rows (code
 * 2), through the base provider.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;

public class PostProvider extends AbstractProvider {

    public static String AUTHORITY = "org.ncchca.gd.events.PostProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/posts", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/posts/#", 2);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://"+ AUTHORITY +"/gatherings/"+ gatheringId +"/posts");
    }
    public static Uri getContentUri(long gatheringId, long id) {
        // Appends the post id to the collection URI, for example gatherings/3/posts/9, which
        // matches code 2.
        return ContentUris.withAppendedId(getContentUri(gatheringId), id);
    }


    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "posts";
    }


}
