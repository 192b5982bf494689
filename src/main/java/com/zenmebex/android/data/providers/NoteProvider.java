/*
 * Serves a gathering's notes, which can be addressed by numeric id or by an encoded path string.
 * Inserts drop any row whose path is already stored, found by querying this provider's own
 * collection URI through the content resolver. Deletes pass the selection through
 * addDirtyAtCondition. Path URIs are routed to queryItem, which filters on the escaped path
 * instead of _id.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;

import com.zenmebex.android.data.QueryExecution;

import java.util.ArrayList;
import java.util.List;

public class NoteProvider extends AbstractProvider {

    public static String AUTHORITY = "org.ncchca.gd.events.NoteProvider";

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse(String.format("content://%s/gatherings/%s/notes", AUTHORITY, gatheringId));
    }

    public static Uri getContentUri(long gatheringId, long noteId) {
        return ContentUris.withAppendedId(getContentUri(gatheringId), noteId);
    }

    /**
     * Uri.encode turns slashes into %2F, so a path like docs/a.txt becomes the single segment
     * docs%2Fa.txt that the * pattern matches, and getLastPathSegment decodes it back.
     */
    public static Uri getContentUri(long gatheringId, String path) {
        return getContentUri(gatheringId).buildUpon().appendEncodedPath(Uri.encode(path)).build();
    }

    public static final int NOTE_PATH = 3;

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/notes", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/notes/#", 2);
        // The # pattern is registered first and UriMatcher tries patterns in that order, so a path
        // made only of digits resolves to code 2 and is looked up as an _id.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/notes/*", NOTE_PATH);
    }

    @Override
    String getPrimaryTableName() {
        return "notes";
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }


    @Override
    long insert(int match, Uri uri, ContentValues values) {
        // Returns 0 without inserting when the note's path already exists.
        ContentValues[] toSave = excludeExistingResources(uri, new ContentValues[]{values});
        if (toSave.length > 0) {
            return super.insert(match, uri, toSave[0]);
        }
        return 0;
    }

    @Override
    int bulkInsert(int match, Uri uri, ContentValues[] values) {
        // Returns 0 when every row is a duplicate; otherwise only rows with new paths reach the
        // base bulkInsert.
        ContentValues[] toSave = excludeExistingResources(uri, values);
        if (toSave.length > 0) {
            return super.bulkInsert(match, uri, toSave);
        }
        return 0;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        String modifiedSelection = addDirtyAtCondition(selection);

        return super.delete(uri, modifiedSelection, selectionArgs);
    }

    @Override
    Cursor query(QueryExecution execution) {
        switch (execution.getUriMatch()) {
            case NOTE_PATH:
                return queryItem(execution);
        }
        return super.query(execution);
    }

    /**
     * Builds its own WHERE clause from the last segment. For NOTE_PATH the segment is quoted with
     * sqlEscapeString, which doubles any quote in the path. For code 2 the # pattern guarantees a
     * numeric segment, which is appended as is. The cursor is registered for notifications on the
     * requested item URI.
     */
    @Override
    Cursor queryItem(QueryExecution execution) {
        prepareQuery(execution);
        if (execution.isUriMatch(NOTE_PATH)) {
            String path = execution.getUri().getLastPathSegment();
            execution.appendWhere(getPrimaryTableName() + ".path = " + DatabaseUtils.sqlEscapeString(path));
        } else {
            execution.appendWhere(getPrimaryTableName() + "._id = " + execution.getUri().getLastPathSegment());
        }
        Cursor cursor = execution.query(getDatabase(getGatheringId(execution.getUri())));
        cursor.setNotificationUri(getContentResolver(), execution.getUri());
        return cursor;
    }

    // Drops the values whose path is already stored under the given URI.
    private ContentValues[] excludeExistingResources(Uri uri, ContentValues[] inserts) {
        ArrayList<ContentValues> cursorResults = new ArrayList<ContentValues>();
        // Reads through the resolver, so the query runs through this provider for the same URI; a
        // null cursor leaves the list empty, and then every insert is kept.
        Cursor cursor = getContentResolver().query(uri, new String[]{NoteColumns.PATH}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String existingPath = cursor.getString(0);
                if (existingPath != null) {
                    ContentValues result = new ContentValues(1);
                    result.put(NoteColumns.PATH, existingPath);
                    cursorResults.add(cursorResults.size(), result);
                }
            }
            cursor.close();
        }

        // clone copies only the array, so the rows kept are the caller's own ContentValues
        // objects.
        ContentValues toSave[] = inserts.clone();
        for (int i = 0; i < inserts.length; i++) {
            for (ContentValues contentValues : cursorResults) {
                // Stored paths are never null here, so an insert without a path compares unequal
                // and is kept. Example: with stored paths a and b, inserts a, c and a no-path row
                // become null, c and the no-path row, and the result holds c and the no-path row.
                if (contentValues.getAsString(NoteColumns.PATH).equals(inserts[i].getAsString(NoteColumns.PATH))) {
                    toSave[i] = null;
                }
            }
        }

        List<ContentValues> result = new ArrayList<ContentValues>();
        for (ContentValues contentValues : toSave) {
            if (contentValues != null) {
                result.add(contentValues);
            }
        }
        return result.toArray(new ContentValues[result.size()]);
    }

    public interface NoteColumns extends BaseColumns {
        String _ID = "notes._id";
        String TITLE = "title";
        String TEXT = "text";
        String PATH = "path";
        String UPDATED_AT = "updated_at";
        String FEATURE_ID = "feature_id";
    }
}
