/*
 * Serves rows of per-gathering SQLCipher databases through content URIs shaped like
 * gatherings/<id>/<table> and gatherings/<id>/<table>/<row id>. Each public ContentProvider entry
 * point matches the URI with the subclass's UriMatcher and passes the match code to a
 * package-private overload. Subclasses override those overloads to remap their own codes or add
 * conditions, then call back up. Reads go through a QueryExecution that prepareQuery seeds with
 * the primary table, and the cursor is registered for change notifications. Successful writes call
 * notifyChange, which subclasses extend to reach dependent URIs.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zenmebex.android.data.GatheringDatabaseOpenHelper;
import com.zenmebex.android.data.QueryExecution;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

public abstract class AbstractProvider extends ContentProvider {
    /**
     * Match codes shared by every subclass matcher; subclasses that need more routes derive
     * further codes by offsetting these, so each new code must stay distinct from 1 and 2.
     */
    public static final int COLLECTION = 1;
    public static final int ITEM = 2;

    @Override
    public boolean onCreate() {
        return true;
    }

    long getGatheringId(Uri uri) {
        String seg0 = uri.getPathSegments().get(0);
        if (!seg0.equals("gatherings")) return 0;

        return Long.parseLong(uri.getPathSegments().get(1));
    }

    abstract UriMatcher getUriMatcher();

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Matching happens once here and the code travels inside the QueryExecution, so the
        // overload below and any subclass override dispatch on it without matching again.
        final int uriMatch = getUriMatcher().match(uri);
        QueryExecution execution = new QueryExecution(
            uri,
            uriMatch,
            projection,
            selection,
            selectionArgs,
            sortOrder
        );
        return query(execution);
    }

    Cursor query(QueryExecution execution) {
        // Only COLLECTION and ITEM are handled here; NO_MATCH (-1), or a subclass code not routed
        // by an override, ends in IllegalArgumentException.
        switch (execution.getUriMatch()) {
            case COLLECTION: return queryCollection(execution);
            case ITEM: return queryItem(execution);
            default:
                throw new IllegalArgumentException("Unsupported URI: " + execution.getUri());
        }
    }

    Cursor queryCollection(QueryExecution execution) {
        prepareQuery(execution);

        Cursor result = execution.query(getDatabase(getGatheringId(execution.getUri())));
        // Registers the cursor against the request URI, so a later notifyChange on that URI from
        // the write paths below signals its observers to reload.
        result.setNotificationUri(getContentResolver(), execution.getUri());
        return result;
    }

    Cursor queryItem(QueryExecution execution) {
        prepareQuery(execution);
        // The id is qualified with the table name because subclasses may join other tables that
        // also have an _id column; for /gatherings/3/badges/7 this appends "badges._id = 7".
        execution.appendWhere(getPrimaryTableName() + "._id = " + execution.getUri().getLastPathSegment());

        Cursor result = execution.query(getDatabase(getGatheringId(execution.getUri())));
        result.setNotificationUri(getContentResolver(), execution.getUri());
        return result;
    }

    /**
     * Hook run before every query; overrides call super first so the primary table is in the FROM
     * clause before they append joins or filters.
     */
    void prepareQuery(QueryExecution execution) {
        execution.appendFrom(getPrimaryTableName());
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        final int uriMatch = getUriMatcher().match(uri);
        final int count = delete(uriMatch, uri, selection, selectionArgs);
        // Observers are told only when rows were actually removed; a delete that matches nothing
        // stays silent.
        if (count > 0) {
            notifyChange(uriMatch, uri);
        }
        return count;
    }

    int delete(int match, Uri uri, String selection, String[] selectionArgs) {
        switch (match) {
            case COLLECTION:
                // For COLLECTION the caller's selection is used as is, so a null selection deletes
                // every row of the table in that gathering's database.
                return getDatabase(getGatheringId(uri)).delete(
                    getPrimaryTableName(),
                    selection,
                    selectionArgs
                );
            case ITEM:
                // The URI id is combined with any caller selection. For example, /badges/7 with
                // selection "x" becomes "_id = 7 AND (x)", and selectionArgs still bind only to the
                // caller's part.
                String itemSelection = getItemIdColumn() + " = " + uri.getLastPathSegment();
                if (!TextUtils.isEmpty(selection)) {
                    itemSelection += " AND (" + selection + ")";
                }

                return getDatabase(getGatheringId(uri)).delete(
                    getPrimaryTableName(),
                    itemSelection,
                    selectionArgs
                );
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int uriMatch = getUriMatcher().match(uri);
        final int count = update(uriMatch, uri, values, selection, selectionArgs);
        if (count > 0) {
            notifyChange(uriMatch, uri);
        }
        return count;
    }

    int update(int match, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        switch (match) {
            case COLLECTION:
                return getDatabase(getGatheringId(uri)).update(
                    getPrimaryTableName(),
                    values,
                    selection,
                    selectionArgs
                );
            case ITEM:
                String itemSelection = getItemIdColumn() + " = " + uri.getLastPathSegment();
                if (!TextUtils.isEmpty(selection)) {
                    itemSelection += " AND (" + selection + ")";
                }

                return getDatabase(getGatheringId(uri)).update(
                    getPrimaryTableName(),
                    values,
                    itemSelection,
                    selectionArgs
                );
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        final int uriMatch = getUriMatcher().match(uri);

        final long newId = insert(uriMatch, uri, values);
        // The database insert reports failure as -1, so any id of zero or below becomes an
        // SQLiteException instead of a URI.
        if (newId > 0) {
            return notifyInserted(uriMatch, uri, newId);
        } else {
            throw new SQLiteException("Problem inserting: " + uri);
        }
    }

    Uri notifyInserted(int match, Uri uri, long newId) {
        // The new row's URI is built by appending the id, e.g. .../gatherings/3/badges plus 15
        // gives .../gatherings/3/badges/15. That item URI, not the collection, is what gets
        // notified.
        Uri result = ContentUris.withAppendedId(uri, newId);
        notifyChange(match, result);
        return result;
    }

    long insert(int match, Uri uri, ContentValues values) {
        switch (match) {
            case COLLECTION:
                return getDatabase(getGatheringId(uri)).insert(
                    getPrimaryTableName(),
                    null,
                    values
                );
            default:
                throw new IllegalArgumentException("Unsupported URI for insertion: " + uri);
        }
    }

    long replace(int match, Uri uri, ContentValues values) {
        switch (match) {
            case COLLECTION:
                return getDatabase(getGatheringId(uri)).replace(
                    getPrimaryTableName(),
                    null,
                    values
                );
            default:
                throw new IllegalArgumentException("Unsupported URI for insertion: " + uri);
        }
    }

    /**
     * Wraps the caller's selection in parentheses so an OR inside it cannot escape the added test:
     * "a OR b" becomes "(a OR b) AND dirty_at IS NULL". A null or empty selection gives just
     * "dirty_at IS NULL".
     */
    protected String addDirtyAtCondition(String selection) {
        if (!TextUtils.isEmpty(selection)) {
            return "(" + selection + ") AND dirty_at IS NULL";
        } else {
            return "dirty_at IS NULL";
        }
    }

    void notifyChange(int match, Uri uri) {
        // The base class notifies only the given URI and ignores the match code; subclasses
        // override this to add related URIs after calling it.
        getContentResolver().notifyChange(uri, null);
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        final int uriMatch = getUriMatcher().match(uri);
        int result = bulkInsert(uriMatch, uri, values);
        // Unlike delete and update, this notifies even when no rows were supplied.
        notifyChange(uriMatch, uri);
        return result;
    }

    int bulkInsert(int match, Uri uri, ContentValues[] values) {
        switch (match) {
            case COLLECTION:
                SQLiteDatabase db = getDatabase(getGatheringId(uri));
                DatabaseUtils.InsertHelper inserter = new DatabaseUtils.InsertHelper(db, getPrimaryTableName());
                // All rows go in one transaction. If any insert throws, setTransactionSuccessful
                // is never reached and endTransaction in the finally block rolls every row back.
                // The inserter is closed only after the transaction ends.
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        inserter.insert(value);
                    }
                    db.setTransactionSuccessful();
                    // Returns the number of values supplied, e.g. 4 for four ContentValues.
                    return values.length;
                } finally {
                    db.endTransaction();
                    inserter.close();
                }
            default:
                throw new IllegalArgumentException("Unsupported URI for insertion: " + uri);
        }
    }

    @Override
    public String getType(@NonNull Uri uri) {
        final int match = getUriMatcher().match(uri);
        return getType(match, uri);
    }

    String getType(int match, Uri uri) {
        switch(match) {
            case AbstractProvider.COLLECTION:
                // Example: the badges table gives
                // "vnd.android.cursor.dir/vnd.zenmebex.badges".
                return "vnd.android.cursor.dir/vnd.zenmebex." + getPrimaryTableName();
            case AbstractProvider.ITEM:
                return "vnd.android.cursor.item/vnd.zenmebex." + getPrimaryTableName();
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    /**
     * Each operation looks up its database by gathering id through GatheringDatabaseOpenHelper; a
     * URI outside the gatherings/ prefix asks for id 0.
     */
    SQLiteDatabase getDatabase(long gatheringId) {
        return GatheringDatabaseOpenHelper.getDatabase(getContext(), gatheringId);
    }

    protected ContentResolver getContentResolver() {
        return getContext().getContentResolver();
    }

    abstract String getPrimaryTableName();

    /**
     * Bare id column used by item deletes and updates, which address the primary table alone; item
     * queries use the table-qualified "_id" instead.
     */
    String getItemIdColumn() {
        return "_id";
    }
}
