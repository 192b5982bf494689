/*
 * Stores which tasks of a gathering are completed, keyed by task_id. Inserts skip any value whose
 * task_id already appears in the completed_tasks table, which is read directly from the
 * gathering's database. Every change notification is also sent to TaskProvider's collection URI,
 * so views of tasks refresh when completion changes. Deletes pass their selection through
 * addDirtyAtCondition first.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class CompletedTaskProvider extends AbstractProvider {

    public static String AUTHORITY = "org.ncchca.gd.events" + ".CompletedTaskProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY +
                "/gatherings/" + gatheringId + "/completed_tasks");
    }

    /**
     * Item URI whose trailing number is matched by code 2.
     */
    public static Uri getContentUri(long gatheringId, long completedTaskId) {
        return ContentUris.withAppendedId(getContentUri(gatheringId), completedTaskId);
    }

    public interface Columns extends BaseColumns {
        /**
         * Qualified with the table name, unlike the other columns.
         */
        String _ID = "completed_tasks._id";
        String COMPLETED_AT = "completed_at";
        String TASK_ID = "task_id";
        String DIRTY_AT = "dirty_at";
        String REMOVED_AT = "removed_at";
    }

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/completed_tasks", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/completed_tasks/#", 2);
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    long insert(int uriMatch, Uri uri, ContentValues values) {
        // Uses the same filtering as bulkInsert and returns 0 when the task is already completed.
        ContentValues[] contentValuesArray = excludeExistingResources(uri, new ContentValues[]{values});
        if (contentValuesArray.length > 0) {
            return super.insert(uriMatch, uri, contentValuesArray[0]);
        } else {
            return 0;
        }

    }

    @Override
    int bulkInsert(int uriMatch, Uri uri, ContentValues[] values) {
        ContentValues[] contentValuesArray = excludeExistingResources(uri, values);
        if (contentValuesArray.length > 0) {
            return super.bulkInsert(uriMatch, uri, contentValuesArray);
        } else {
            return 0;
        }
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return super.delete(uri, addDirtyAtCondition(selection), selectionArgs);
    }

    @Override
    void notifyChange(int uriMatch, Uri uri) {
        super.notifyChange(uriMatch, uri);
        long gatheringId = getGatheringId(uri);
        // TaskProvider's URI lives under a different authority, so observers of it are only told
        // about completion changes through this extra call.
        getContentResolver().notifyChange(TaskProvider.getContentUri(gatheringId), null);
    }

    private ContentValues[] excludeExistingResources(Uri uri, ContentValues[] values) {
        ArrayList<ContentValues> completedTaskIds = new ArrayList<>();
        SQLiteDatabase db = this.getDatabase(getGatheringId(uri));
        // Reads every task_id in the table with no filter, so rows with removed_at set still count
        // as existing.
        Cursor cursor = db.query(this.getPrimaryTableName(), new String[]{Columns.TASK_ID}, null, null, null, null, null);
        while(cursor.moveToNext()) {
            long id = cursor.getLong(0);

            // Ids of zero or below are not recorded, so they never block an insert.
            if(id > 0) {
                ContentValues value = new ContentValues(1);
                value.put(Columns.TASK_ID, id);
                completedTaskIds.add(completedTaskIds.size(), value);
            }
        }

        cursor.close();

        // Copies the array so matches can be nulled without touching the caller's array. A value
        // is dropped if its task_id equals any recorded id: with stored ids 3 and 8, incoming 8
        // and 11 keep only 11.
        ContentValues[] cleanedValues = values.clone();
        for(int i = 0; i < values.length; i++) {
            for(ContentValues completedTaskId : completedTaskIds) {
                // Each incoming value is expected to carry a task_id.
                if(completedTaskId.getAsLong(Columns.TASK_ID).longValue() == values[i].getAsLong(Columns.TASK_ID).longValue()) {
                    cleanedValues[i] = null;
                }
            }
        }

        List<ContentValues> validValues = new ArrayList<>();
        for (ContentValues currentValue : cleanedValues) {
            if(currentValue != null) {
                validValues.add(currentValue);
            }
        }

        return validValues.toArray(new ContentValues[validValues.size()]);
    }

    /**
     * Reports task_id to AbstractProvider as the item id column.
     */
    @Override
    String getItemIdColumn() {
        return Columns.TASK_ID;
    }

    @Override
    String getPrimaryTableName() {
        return "completed_tasks";
    }
}
