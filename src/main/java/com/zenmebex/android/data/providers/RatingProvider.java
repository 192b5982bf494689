/*
 * Writes a gathering's ratings with a SQL replace, so a new row can take the place of a
 * conflicting existing one instead of failing. The public insert matches the URI, writes through
 * the package-level insert, then appends the new row id to the URI and sends a change notification
 * for it. Only the collection URI accepts inserts; an item URI is rejected with an exception.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;

import net.sqlcipher.database.SQLiteException;

public class RatingProvider extends AbstractProvider {

    public static String AUTHORITY = "org.ncchca.gd.events.RatingProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/ratings", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/ratings/#", 2);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/ratings");
    }

    public static Uri getContentUri(long gatheringId, long ratingId) {
        return ContentUris.withAppendedId(getContentUri(gatheringId), ratingId);
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        int uriMatch = getUriMatcher().match(uri);
        long rowId = insert(uriMatch, uri, values);
        // replace returns -1 on failure, so any non-positive id is turned into an exception rather
        // than a null URI; on success, inserting into gatherings/4/ratings as row 12 returns
        // gatherings/4/ratings/12.
        if (rowId > 0)
            return notifyInserted(uriMatch, uri, rowId);
        else
            throw new SQLiteException("Problem inserting: " + uri);
    }

    @Override
    Uri notifyInserted(int uriMatch, Uri uri, long rowId) {
        // The notification goes out for the item URI built from the row id, not for the collection
        // URI that was passed in.
        uri = ContentUris.withAppendedId(uri, rowId);
        notifyChange(uriMatch, uri);
        return uri;
    }

    @Override
    long insert(int uriMatch, Uri uri, ContentValues values) {
        switch (uriMatch) {
            case 1:
                // The database is chosen by the gathering id in the URI; the null column hack
                // means an empty values set is not turned into a row.
                return getDatabase(getGatheringId(uri)).replace(getPrimaryTableName(), null, values);

            default:
                throw new IllegalArgumentException("Unsupported URI for insertion: " + uri);
        }
    }


    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "ratings";
    }


    public interface Columns extends BaseColumns {

        /**
         * Together with KIND, identifies what is rated; AMOUNT holds the rating value.
         */
        public static final String RESOURCE_ID = "resource_id";
        public static final String KIND = "kind";
        public static final String AMOUNT = "amount";

    }

}
