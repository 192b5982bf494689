/*
 * Stores personal events for a gathering and skips any incoming row whose uuid already exists.
 * Single inserts and bulk inserts first query the stored uuids for the same collection URI through
 * the content resolver, remove the matching values, and pass only the remainder to the base
 * provider. Deletes pass their where clause through addDirtyAtCondition before the base delete
 * runs. Each change notification is also sent to the scheduled events collection of the same
 * gathering, because that list unions personal_events rows into its results.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class PersonalEventProvider extends AbstractProvider {

    public static String AUTHORITY = "org.ncchca.gd.events.PersonalEventProvider";
    /**
     * Match code 1 is a gathering's whole personal event collection and 2 is a single row; each
     * '#' segment only matches digits.
     */
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/person_events", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/person_events/#", 2);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://"+ AUTHORITY +"/gatherings/"+ gatheringId +"/person_events");
    }


    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "personal_events";
    }

    @Override
    long insert(int uriMatch, Uri uri, ContentValues contentValues) {
        // The single value is wrapped in an array so it uses the same filtering as bulkInsert; if
        // its uuid is already stored, nothing is written and 0 is returned instead of a row id.
        ContentValues[] values = excludeExistingResources(uri, new ContentValues[] { contentValues });
        if (values.length > 0)
            return super.insert(uriMatch, uri, values[0]);
        else
            return 0;
    }

    @Override
    int bulkInsert(int uriMatch, Uri uri, ContentValues[] contentValues) {
        // Returns 0 without touching the database when every value is a duplicate; otherwise the
        // count comes from the base bulk insert of the remaining values only.
        ContentValues[] values = excludeExistingResources(uri, contentValues);
        if (values.length > 0)
            return super.bulkInsert(uriMatch, uri, values);
        else
            return 0;
    }

    @Override
    public int delete(@NonNull Uri uri, String where, String[] selectionArgs) {
        return super.delete(uri, addDirtyAtCondition(where), selectionArgs);
    }

    @Override
    void notifyChange(int uriMatch, Uri uri) {
        super.notifyChange(uriMatch, uri);
        // The base notification runs first; then ScheduledEventProvider's collection URI for the
        // gathering id taken from this URI is notified, since its union reads personal_events.
        getContentResolver().notifyChange(ScheduledEventProvider.getContentUri(getGatheringId(uri)), null);
    }


    // Drops the values whose uuid is already stored
    private ContentValues[] excludeExistingResources(Uri uri, ContentValues[] contentValues) {
        ArrayList<ContentValues> existingResources = new ArrayList<ContentValues>();
        // Only the uuid column of rows under the same collection URI is read; stored rows with a
        // null uuid are skipped, so they never block an incoming value.
        Cursor cursor = getContentResolver().query(uri, new String[]{Columns.UUID}, null, null, null);
        while(cursor.moveToNext()) {
            String uuid = cursor.getString(0);
            if (uuid != null) {
                ContentValues value = new ContentValues(1);
                value.put(Columns.UUID, uuid);
                existingResources.add(existingResources.size(), value);
            }
        }
        cursor.close();

        // The clone copies only the array, so the caller's array is left unchanged while matched
        // slots are set to null here; each input is compared with every stored uuid, n times m
        // checks.
        ContentValues[] cleanedValues = contentValues.clone();
        for(int i=0; i < contentValues.length; i++) {
            for (ContentValues existingValues : existingResources) {
                // An incoming value without a uuid puts null on the right of equals and is always
                // kept; with stored uuids a and b, input [a, c, b] leaves [c].
                if (existingValues.getAsString(Columns.UUID).equals(contentValues[i].getAsString(Columns.UUID))) {
                    cleanedValues[i] = null;
                }
            }
        }

        List<ContentValues> validValues = new ArrayList<>();
        for (ContentValues currentValue : cleanedValues) {
            if (currentValue != null)
                validValues.add(currentValue);
        }

        // Input order is kept for the survivors, and an empty array is returned when all were
        // dropped.
        return validValues.toArray(new ContentValues[validValues.size()]);
    }


    public interface Columns extends BaseColumns {

        /**
         * The key that excludeExistingResources compares to detect rows that are already stored.
         */
        public static final String UUID = "uuid";

        public static final String STARTS_AT = "starts_at";
        public static final String ENDS_AT = "ends_at";

        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
    }
}
