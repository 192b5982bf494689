/*
 * Serves the likes table for one gathering with collection and item URIs, and replaces the base
 * insert with a SQLite replace on the collection URI. Deletes add addDirtyAtCondition to the
 * caller's where before the base delete runs.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import net.sqlcipher.database.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;

public class LikeProvider extends AbstractProvider {
    //  Constants
    public static String AUTHORITY = "org.ncchca.gd.events.LikeProvider";

    //  Table Configuration
    @Override
    String getPrimaryTableName()
    {
        return "likes";
    }

    //  UriMatchers
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    UriMatcher getUriMatcher()
    {
        return URI_MATCHER;
    }

    static
    {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/likes", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/likes/#", 2);
    }

    // Uris
    public static Uri getContentUri(long gatheringId)
    {
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/gatherings/" + gatheringId + "/likes");
    }

    public static Uri getContentUri(long gatheringId, long likeId)
    {
        return ContentUris.withAppendedId(getContentUri(gatheringId), likeId);
    }

    //  Hooks
    @Override
    long insert(int matchCode, Uri uri, ContentValues values)
    {
        // Only the collection code 1 accepts inserts; an item URI or unmatched code throws.
        switch (matchCode)
        {
            case 1:
                final SQLiteDatabase database = getDatabase(getGatheringId(uri));
                // replace deletes any row that conflicts on a unique or primary key and inserts
                // the new one instead of failing; it returns the new rowid, or -1 on error.
                return database.replace(getPrimaryTableName(), null, values);
            default:
                throw new IllegalArgumentException("Unsupported URI for insertion: " + uri);
        }
    }

    @Override
    public int delete(@NonNull Uri uri, String where, String[] whereArgs) {
        return super.delete(uri, addDirtyAtCondition(where), whereArgs);
    }
}
