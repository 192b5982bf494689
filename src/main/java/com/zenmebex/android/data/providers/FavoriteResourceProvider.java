/*
 * Stores favorites for events and exhibitors in one favorite_resources table, told apart by a kind
 * column of 'event' or 'exhibitor'. The matcher gives each kind its own collection and item codes;
 * collection queries, inserts, updates and deletes turn those codes into a kind filter or kind
 * value, and writes then hand the base class the generic code 1 or 2. Inserts first drop rows
 * whose entity_id and kind are already stored, and items are addressed by entity_id. Changes also
 * notify the event, scheduled event or exhibitor providers of the same gathering.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zenmebex.android.data.QueryExecution;

import java.util.ArrayList;
import java.util.List;

public class FavoriteResourceProvider extends AbstractProvider {
    //  Constants
    public static String AUTHORITY = "org.ncchca.gd.events.FavoriteResourceProvider";

    //  Table Configuration
    @Override
    String getPrimaryTableName()
    {
        return "favorite_resources";
    }

    //  UriMatchers
    public static final int EVENTS_COLLECTION = 3;
    public static final int EVENTS_ITEM = 4;

    public static final int EXHIBITORS_COLLECTION = 5;
    public static final int EXHIBITORS_ITEM = 6;

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    UriMatcher getUriMatcher()
    {
        return URI_MATCHER;
    }

    @Override
    void notifyChange(int matchCode, Uri uri)
    {
        super.notifyChange(matchCode, uri);
        // Both branches read the gathering id from this URI; any other code, including no match,
        // gets only the base notification.
        switch (matchCode)
        {
            case EVENTS_COLLECTION:
            case EVENTS_ITEM:
                long gatheringId = getGatheringId(uri);
                getContentResolver().notifyChange(EventProvider.getContentUri(gatheringId), null);
                getContentResolver().notifyChange(ScheduledEventProvider.getContentUri(gatheringId), null);
                break;
            case EXHIBITORS_COLLECTION:
            case EXHIBITORS_ITEM:
                getContentResolver().notifyChange(ExhibitorProvider.getContentUri(getGatheringId(uri)), null);
                break;
        }
    }

    static
    {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/favorites/events", EVENTS_COLLECTION);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/favorites/events/#", EVENTS_ITEM);

        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/favorites/exhibitors", EXHIBITORS_COLLECTION);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/favorites/exhibitors/#", EXHIBITORS_ITEM);
    }

    //  Uris
    public static Uri getEventsContentUri(long gatheringId)
    {
        // Both kinds share one authority and differ only in the last collection segment,
        // favorites/events or favorites/exhibitors.
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/gatherings/" + gatheringId + "/favorites/events");
    }

    public static Uri getEventsContentUri(long gatheringId, long eventId)
    {
        // e.g. gathering 2 and event 31 give .../gatherings/2/favorites/events/31, matched as
        // EVENTS_ITEM; 31 is the entity_id, not a row _id.
        return ContentUris.withAppendedId(getEventsContentUri(gatheringId), eventId);
    }

    public static Uri getExhibitorsContentUri(long gatheringId)
    {
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/gatherings/" + gatheringId + "/favorites/exhibitors");
    }

    public static Uri getExhibitorsContentUri(long gatheringId, long exhibitorId)
    {
        return ContentUris.withAppendedId(getExhibitorsContentUri(gatheringId), exhibitorId);
    }

    @Override
    Cursor query(QueryExecution query)
    {
        // Collection queries filter by kind before queryCollection, e.g.
        // gatherings/2/favorites/exhibitors adds kind = 'exhibitor'; item queries go to the base
        // query with their code unchanged.
        if (query.isUriMatch(EVENTS_COLLECTION, EXHIBITORS_COLLECTION))
        {
            String kind = (query.isUriMatch(EVENTS_COLLECTION)) ? "event" : "exhibitor";
            query.appendWhere("kind = '" + kind + "'");
            return queryCollection(query);
        }

        return super.query(query);
    }

    @Override
    int delete(int matchCode, Uri uri, String where, String[] whereArgs)
    {
        // Any code other than the two event codes counts as exhibitor. The caller's where is
        // combined with AND, so "entity_id = 5" on an event URI becomes "(entity_id = 5) AND kind =
        // 'event'".
        String kind = (matchCode == EVENTS_COLLECTION || matchCode == EVENTS_ITEM) ? "event" : "exhibitor";
        // Collection codes 3 and 5 become 1 and item codes 4 and 6 become 2, e.g. EXHIBITORS_ITEM
        // 6 is passed on as 2.
        int uriMatch = (matchCode == EVENTS_COLLECTION || matchCode == EXHIBITORS_COLLECTION) ? 1 : 2;
        // The parentheses keep an OR inside the caller's where from escaping the kind test; a null
        // where leaves only the kind condition.
        String kindWhere = (where == null ? "" : "(" + where + ") AND ") + "kind = '" + kind + "'";
        // Only delete passes the combined where through addDirtyAtCondition; update below does
        // not.
        return super.delete(uriMatch, uri, addDirtyAtCondition(kindWhere), whereArgs);
    }

    @Override
    int update(int matchCode, Uri uri, ContentValues values, String where, String[] whereArgs)
    {
        String kind = (matchCode == EVENTS_COLLECTION || matchCode == EVENTS_ITEM) ? "event" : "exhibitor";
        int uriMatch = (matchCode == EVENTS_COLLECTION || matchCode == EXHIBITORS_COLLECTION) ? 1 : 2;
        String kindWhere = (where == null ? "" : "(" + where + ") AND ") + "kind = '" + kind + "'";
        // Same kind filter and code mapping as delete, passed straight to the base update.
        return super.update(uriMatch, uri, values, kindWhere, whereArgs);
    }

    @Override
    int bulkInsert(int matchCode, Uri uri, ContentValues[] values)
    {
        // Only the two collection URIs accept bulk rows; an item URI or any other code throws.
        if (matchCode != EVENTS_COLLECTION && matchCode != EXHIBITORS_COLLECTION)
        {
            throw new IllegalArgumentException("Unsupported URI for insertion: " + uri);
        }
        else
        {
            String kind = (matchCode == EVENTS_COLLECTION) ? "event" : "exhibitor";
            for (ContentValues row : values)
            {
                // Kind is written into each caller row in place before filtering, so the duplicate
                // check compares rows that already carry their kind.
                row.put("kind", kind);
            }

            // Skip rows whose entity_id and kind are already stored
            ContentValues[] filteredValues = excludeExistingResources(uri, values);

            // When every row already exists nothing is inserted and 0 is returned; otherwise the
            // base bulk insert gets the collection code 1.
            if(filteredValues.length > 0)
                return super.bulkInsert(1, uri, filteredValues);
            else
                return 0;
        }
    }

    @Override
    long insert(int matchCode, Uri uri, ContentValues values)
    {
        // Only collection codes set kind; for other codes the values keep whatever kind they
        // already carry.
        if (matchCode == EVENTS_COLLECTION)
        {
            values.put("kind", "event");
        }
        else if (matchCode == EXHIBITORS_COLLECTION)
        {
            values.put("kind", "exhibitor");
        }

        // Skip the row if its entity_id and kind are already stored
        ContentValues[] filteredValues = excludeExistingResources(uri, new ContentValues[]{values});

        // Returns 0 instead of a row id when the pair already exists; the base insert is given
        // code 1 whatever code came in.
        if(filteredValues.length > 0)
            return super.insert(1, uri, filteredValues[0]);
        else
            return 0;
    }

    /**
     * Reads every entity_id and kind pair from the gathering's table, blanks each incoming row
     * whose pair matches one, and returns the rest in input order. Example: stored (12, event)
     * with incoming (12, event), (12, exhibitor), (15, event) gives back the last two. Incoming
     * rows are compared only with stored rows, not with each other.
     */
    private ContentValues[] excludeExistingResources(Uri uri, ContentValues[] values) {
        List<ContentValues> existingEntities = new ArrayList<ContentValues>();
        // query the entityIds that are already in the database
        Cursor c = getDatabase(getGatheringId(uri))
                .query(getPrimaryTableName(), new String[] {Columns.ENTITY_ID, "kind"},
                        null, null, null, null, null);

        // process the results into ContentValue objects
        while(c.moveToNext()) {
            long entityId = c.getLong(0);
            String kind = c.getString(1);
            // Stored rows with a non-positive entity_id or a null kind are left out of the
            // comparison.
            if(entityId > 0 && kind != null) {
                ContentValues value = new ContentValues(2);
                value.put(Columns.ENTITY_ID, entityId);
                value.put("kind", kind);
                existingEntities.add(existingEntities.size(), value);
            }
        }
        c.close();

        // By default, copy all the values being inserted
        ContentValues[] filtered = values.clone();

        // Search the list of entity_ids to insert and exclude any that are already in the DB
        for(int i = 0; i < values.length; i++) {
            for (ContentValues entity : existingEntities) {
                long existingId = entity.getAsLong(Columns.ENTITY_ID);
                String existingKind = entity.getAsString("kind");
                // The kind is compared only when the ids match, so the same entity_id under the
                // other kind is kept.
                if (existingId == values[i].getAsLong(Columns.ENTITY_ID)) {
                    if(existingKind.equals(values[i].getAsString("kind"))) {
                        filtered[i] = null;
                    }
                }
            }
        }

        // Copy the non-null entity_ids to insert into the final insertion array
        List<ContentValues> filteredList = new ArrayList<ContentValues>();
        // Survivors keep their input order; the array clone is shallow, so the returned rows are
        // the caller's own ContentValues objects.
        for(ContentValues value : filtered) {
            if(value != null)
                filteredList.add(value);
        }

        return filteredList.toArray(new ContentValues[filteredList.size()]);
    }

    // Columns
    public interface Columns extends BaseColumns
    {
        String ENTITY_ID = "entity_id";
    }

    // Items are addressed by their entity_id
    @Override
    String getItemIdColumn()
    {
        return Columns.ENTITY_ID;
    }
}
