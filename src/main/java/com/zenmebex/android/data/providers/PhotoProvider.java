/*
 * Serves a gathering's photos from the social_objects table, optionally capped by a row limit
 * carried in the URI path. A limit URI sets the query limit from its last segment and goes
 * straight to queryCollection; every other match uses the base query path.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.zenmebex.android.data.QueryExecution;

public class PhotoProvider extends AbstractProvider {

    public static String AUTHORITY = "org.ncchca.gd.events.PhotoProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // Code 3 takes the limit as the last path segment; the three patterns differ in segment
        // count, so each URI matches at most one of them.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/photos/limit/#", 3);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/photos", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/photos/#", 2);
    }

    /**
     * With an int second argument this overload is chosen over the long id one, so
     * getContentUri(5, 20) gives .../gatherings/5/photos/limit/20; pass a long such as 20L to
     * address a single photo.
     */
    public static Uri getContentUri(long gatheringId, int limit) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/photos/limit/" + limit);
    }
    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://"+ AUTHORITY +"/gatherings/"+ gatheringId +"/photos");
    }

    public static Uri getContentUri(long gatheringId, long id) {
        return ContentUris.withAppendedId(getContentUri(gatheringId), id);
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "social_objects";
    }


    @Override
    Cursor query(QueryExecution query) {
        if (query.getUriMatch() == 3)
        {
            // The segment is passed on as a string, for example "20" from the URI above.
            query.setLimit(query.getUri().getLastPathSegment());
            return queryCollection(query);
        }
        else return super.query(query);
    }
}
