/*
 * Serves the check-in rows of one gathering through content URIs and drops duplicates before they
 * are stored. Both insert and bulkInsert first pass their values through excludeExistingResources.
 * That method reads the rows already under the same URI and keeps only values whose resource_id,
 * kind and attendee_id combination is not yet present. The remaining values go to
 * AbstractProvider's normal insert path, while deletes have their selection passed through
 * addDirtyAtCondition before reaching the base class.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class CheckInProvider extends AbstractProvider {

    public static String AUTHORITY = "org.ncchca.gd.events" + ".CheckInProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY +
                "/gatherings/" + gatheringId + "/check_ins");
    }

    static {
        // Code 1 addresses all check-ins of a gathering, and code 2 addresses a single row by
        // numeric id.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/check_ins", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/check_ins/#", 2);
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    long insert(int uriMatch, Uri uri, ContentValues values) {
        // When every value already exists, nothing is inserted and 0 is returned instead of a row
        // id.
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

    ContentValues[] excludeExistingResources(Uri uri, ContentValues[] originalValues) {
        ContentResolver resolver = getContentResolver();
        // Queries back through the resolver on the caller's URI, so the existing rows are read
        // through the provider registered for that URI's authority.
        Cursor cursor = resolver.query(uri, new String[]{
                "resource_id",
                "kind",
                "attendee_id"
        }, null, null, null);
        // A null cursor leaves the values unfiltered.
        if (cursor != null) {
            List<ContentValues> validValues = new ArrayList<>();
            for (ContentValues currentValue : originalValues) {
                // Rewinds before each incoming value so that value is compared against all stored
                // rows. Incoming values are not compared with one another, so duplicates inside
                // one batch all survive.
                cursor.moveToPosition(-1);
                boolean add = true;
                while (cursor.moveToNext()) {
                    if (equalCheckIns(cursor, currentValue)) {
                        add = false;
                        break;
                    }
                }
                if(add) {
                    validValues.add(currentValue);
                }
            }
            cursor.close();
            return validValues.toArray(new ContentValues[validValues.size()]);
        }
        return originalValues;
    }

    private boolean equalCheckIns(Cursor cursor, ContentValues values) {

        long resourceId = cursor.getLong(cursor.getColumnIndex("resource_id"));
        String kind = cursor.getString(cursor.getColumnIndex("kind"));
        int column = cursor.getColumnIndex("attendee_id");
        // A SQL NULL attendee is read as null rather than 0, so a check-in without an attendee
        // only equals another without one: stored (5, "event", null) matches a new (5, "event",
        // null) but not (5, "event", 7).
        Long storedAttendeeId = cursor.isNull(column) ? null : cursor.getLong(column);

        Long newAttendeeId = values.getAsLong("attendee_id");

        return
                values.getAsLong("resource_id") == resourceId
                        && values.getAsString("kind").equals(kind)
                        && ((newAttendeeId == null && storedAttendeeId == null) || (newAttendeeId != null && newAttendeeId.equals(storedAttendeeId)));
    }

    @Override
    String getPrimaryTableName() {
        return "check_ins";
    }
}
