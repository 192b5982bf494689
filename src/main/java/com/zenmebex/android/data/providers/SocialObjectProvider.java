/*
 * Stores a gathering's social objects with replace semantics. A single insert goes through the
 * inherited replace, and a row id above zero is passed to notifyInserted, which builds the
 * returned URI; a failed write returns null instead of throwing. A bulk insert accepts only the
 * collection URI and replaces each value with one InsertHelper inside one transaction. Columns
 * also provides the SQL expressions for the liked column.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.SQLException;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;

public class SocialObjectProvider extends AbstractProvider {

    public static String AUTHORITY = "org.ncchca.gd.events.SocialObjectProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/social_objects", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/social_objects/#", 2);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://"+ AUTHORITY +"/gatherings/"+ gatheringId +"/social_objects");
    }

    public static Uri getContentUri(long gatheringId, long objectId) {
        return ContentUris.withAppendedId(getContentUri(gatheringId), objectId);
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
    public Uri insert(@NonNull Uri uri, ContentValues contentValues) {
        int uriMatch = getUriMatcher().match(uri);
        long rowId = replace(uriMatch, uri, contentValues);
        if (rowId > 0)
            return notifyInserted(uriMatch, uri, rowId);
        // Unlike RatingProvider, a failed write here is reported as null rather than as an
        // exception.
        return null;
    }

    @Override
    int bulkInsert(int uriMatch, Uri uri, ContentValues[] contentValues) {
        switch (uriMatch) {
            case 1:
                SQLiteDatabase db = getDatabase(getGatheringId(uri));
                // The helper is built for this gathering's database and table, and the finally
                // block always closes it.
                DatabaseUtils.InsertHelper inserter = new DatabaseUtils.InsertHelper(db, getPrimaryTableName());
                db.beginTransaction();
                try {
                    for (ContentValues values : contentValues) {
                        // A failed replace rolls the batch back. The count returned is the input
                        // length, which is 0 for an empty array.
                        if (inserter.replace(values) < 0)
                            throw new SQLException("Failed to insert row into " + uri);
                    }
                    int count = contentValues.length;
                    // This is only reached when no replace has failed; an exception skips it, so
                    // endTransaction rolls the batch back.
                    db.setTransactionSuccessful();
                    return count;
                } finally {
                    db.endTransaction();
                    inserter.close();
                }
            default:
                throw new IllegalArgumentException("Unsupported URI for insertion: " + uri);
        }
    }


    public interface Columns extends BaseColumns {

        /**
         * This correlated subquery needs social_objects in the FROM clause; it yields the entity
         * id of the first like that is not removed and matches both the object's id and its kind,
         * or NULL if there is none.
         */
        public static final String LIKED = "(SELECT entity_id FROM likes WHERE likes.removed_at IS NULL AND likes.entity_id = social_objects._id AND likes.kind = social_objects.kind LIMIT 1) AS liked";
        /**
         * A constant to use in place of LIKED when the likes lookup is not wanted.
         */
        public static final String NOT_LIKED = "0 AS liked";

    }



}
