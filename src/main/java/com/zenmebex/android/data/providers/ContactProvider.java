/*
 * Serves a gathering's contacts by collection, by numeric id or by uuid. A lookup by uuid is
 * routed to the collection query, and prepareQuery narrows it with an escaped uuid condition, so
 * the result is the collection cursor filtered to that uuid. Inserts first discard values whose
 * uuid already exists among the contacts under the target URI, queried through the content
 * resolver. Deletes pass their selection through addDirtyAtCondition before reaching the base
 * class.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentResolver;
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

public class ContactProvider extends AbstractProvider {

    public static String AUTHORITY = "org.ncchca.gd.events" + ".ContactProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY +
                "/gatherings/" + gatheringId + "/contacts");
    }

    public static Uri getContentUri(long gatheringId, long contactId) {
        return ContentUris.withAppendedId(getContentUri(gatheringId), contactId);
    }

    public static Uri getContentUri(long gatheringId, String contactUUID) {
        // appendEncodedPath takes the uuid as already encoded, so a '/' or other reserved
        // character in it would change the path instead of being escaped.
        return getContentUri(gatheringId).buildUpon().appendEncodedPath(contactUUID).build();
    }

    public interface Columns extends BaseColumns {
        String ID = "id";
        String UUID = "uuid";
        /**
         * SQL expression for the combined name: missing parts become empty strings and TRIM
         * removes the spare space, so first name "Ana" with no last name yields "Ana".
         */
        String FULL_NAME = "TRIM(IFNULL(first_name,'') || ' ' || IFNULL(last_name,'')) AS full_name";
        String FIRST_NAME = "first_name";
        String LAST_NAME = "last_name";
        String ORGANIZATION = "organization";
        String JOB_TITLE = "job_title";
        String PHONE = "phone";
        String EMAIL = "email";
        String NOTE = "note";
        String COLOR = "color";
        String AVATAR_IMAGE_URL = "avatar_image_url";
        String USER_CONTACT = "user_contact";
        String PERSON_ID = "person_id";
        String PERSON_KIND = "person_kind";
        String REMOVED_AT = "removed_at";
        String DIRTY_AT = "dirty_at";

        /**
         * Default projection covering every column; it includes both the table's own id column and
         * BaseColumns' _id, plus the FULL_NAME expression.
         */
        String[] ALL = {
                ID, _ID, UUID, FULL_NAME, FIRST_NAME, LAST_NAME, ORGANIZATION,
                JOB_TITLE, PHONE, EMAIL, NOTE, COLOR, AVATAR_IMAGE_URL, USER_CONTACT,
                PERSON_ID, PERSON_KIND, REMOVED_AT, DIRTY_AT
        };
    }

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/contacts", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/contacts/#", 2);
        // Code 3 takes any single segment after contacts and is used for uuids.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/contacts/*", 3);
    }

    /**
     * Must equal the code given to the uuid pattern above.
     */
    public static final int CONTACT_UUID = 3;

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    Cursor query(QueryExecution execution) {
        int uriMatch = execution.getUriMatch();
        switch (uriMatch) {
            case CONTACT_UUID:
                // Reuses the collection query; the uuid restriction is added in prepareQuery.
                return queryCollection(execution);
            default:
                return super.query(execution);
        }
    }

    @Override
    void prepareQuery(QueryExecution execution) {
        super.prepareQuery(execution);

        if(execution.isUriMatch(CONTACT_UUID)) {
            Uri uri = execution.getUri();
            String uuid = uri.getLastPathSegment();
            // The uuid comes straight from the URI, so it is escaped as a SQL string literal
            // before being placed in the where clause.
            execution.appendWhere(getPrimaryTableName() + "." + Columns.UUID + " = " + DatabaseUtils.sqlEscapeString(uuid));
        }
    }

    @Override
    long insert(int uriMatch, Uri uri, ContentValues values) {
        // Returns 0 without inserting when a contact with the same uuid exists.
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

    private ContentValues[] excludeExistingResources(Uri uri, ContentValues[] values) {
        ArrayList<ContentValues> contactIds = new ArrayList<>();
        ContentResolver resolver = getContentResolver();
        // Goes through the resolver with the caller's URI, so the rows compared are whatever that
        // URI selects in the matching provider's query.
        Cursor cursor = resolver.query(uri, new String[]{ Columns.UUID }, null, null, null);
        while(cursor.moveToNext()) {
            String uuid = cursor.getString(0);

            // Rows without a uuid are not recorded and block nothing.
            if(uuid != null) {
                ContentValues value = new ContentValues(1);
                value.put(Columns.UUID, uuid);
                contactIds.add(contactIds.size(), value);
            }
        }

        cursor.close();

        ContentValues[] cleanedValues = values.clone();
        for(int i = 0; i < values.length; i++) {
            for(ContentValues contact : contactIds) {
                // Exact, case-sensitive comparison; an incoming value without a uuid never equals
                // a stored one and is kept.
                if(contact.getAsString(Columns.UUID).equals(values[i].getAsString(Columns.UUID))) {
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

    @Override
    String getPrimaryTableName() {
        return "contacts";
    }
}
