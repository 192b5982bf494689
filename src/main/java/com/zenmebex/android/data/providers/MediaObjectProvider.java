/*
 * Maps content URIs for a gathering's media objects to the "media_objects" table. Both the public
 * insert and bulkInsert write with replace semantics instead of the base insert path. bulkInsert
 * performs all of its rows as one database transaction on the gathering's database.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.SQLException;
import android.net.Uri;
import android.support.annotation.NonNull;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;

public class MediaObjectProvider extends AbstractProvider {

    public static String AUTHORITY = "org.ncchca.gd.events.MediaObjectProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/media_objects", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/media_objects/#", 2);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/media_objects");
    }

    public static Uri getContentUri(long gatheringId, long id) {
        return ContentUris.withAppendedId(getContentUri(gatheringId), id);
    }

    @Override UriMatcher getUriMatcher() { return URI_MATCHER; }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        // This overrides the public ContentProvider entry point, so the URI is matched here. The
        // write goes through replace, and a non-positive id returns null instead of an
        // inserted-row URI.
        int uriMatch = getUriMatcher().match(uri);
        long id = replace(uriMatch, uri, values);
        if (id > 0) return notifyInserted(uriMatch, uri, id);
        else return null;
    }

    @Override
    int bulkInsert(int uriMatch, Uri uri, ContentValues[] values) {
        // Only the collection URI (code 1) accepts bulk writes; a URI with a row id is rejected.
        if (uriMatch != 1)
            throw new IllegalArgumentException("Unsupported URI for insertion: " + uri);

        SQLiteDatabase db = getDatabase(getGatheringId(uri));
        // The helper works on the primary table of the database chosen by the gathering id in the
        // URI.
        DatabaseUtils.InsertHelper inserter = new DatabaseUtils.InsertHelper(db, getPrimaryTableName());

        // The whole batch is one transaction: if a replace fails or throws, endTransaction runs without
        // setTransactionSuccessful and the batch is rolled back.
        db.beginTransaction();
        try {
            for (ContentValues value : values)
                if (inserter.replace(value) < 0)
                    throw new SQLException("Failed to insert row into " + uri);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // The helper is closed after the transaction ends, on both the success and failure
            // paths.
            inserter.close();
        }
        // The input length is returned because any failed row throws instead of yielding a partial
        // count. An empty array commits an empty transaction and returns 0.
        return values.length;
    }

    @Override String getPrimaryTableName() { return "media_objects"; }
}
