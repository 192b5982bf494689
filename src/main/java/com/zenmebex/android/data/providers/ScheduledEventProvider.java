/*
 * Builds a gathering's schedule as one read-only list from three sources: events that are
 * favourited or assigned, personal events that are not removed, and meetings. The caller's
 * projection is written for the events table, so each column is rewritten into an equivalent for
 * personal_events and meetings, and the three selects are joined by a union. A tabs URI sets a
 * distinct flag on the query and skips the base query path. All write operations throw
 * UnsupportedOperationException, and the cursor is set to watch the URI it was queried with.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.zenmebex.android.data.QueryExecution;
import com.zenmebex.android.data.UnionQueryExecution;

import java.util.ArrayList;
import java.util.List;

public class ScheduledEventProvider extends AbstractProvider {

    public static String AUTHORITY = "org.ncchca.gd.events.ScheduledEventProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Used both as the match code for the tabs URI and as the test in query.
     */
    private static final int TABS = 3;

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/scheduled_events", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/scheduled_events/tabs", TABS);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://"+ AUTHORITY +"/gatherings/"+ gatheringId +"/scheduled_events");
    }
    public static Uri getTabContentUri(long gatheringId) {
        return Uri.parse("content://"+ AUTHORITY +"/gatherings/"+ gatheringId +"/scheduled_events/tabs");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return null;
    }

    @Override
    Cursor query(QueryExecution query) {
        if (query.getUriMatch() == TABS)
        {
            // The tabs query goes straight to queryCollection with distinct set, so it returns the
            // same union with duplicate rows removed.
            query.setDistinct(true);
            return queryCollection(query);
        }
        else return super.query(query);
    }

    @Override
    Cursor queryCollection(QueryExecution query) {
        query.appendFrom("events");
        // An event is listed when it has a favorite_resources row of kind 'event' that is not
        // removed, or an assigned_events row.
        query.appendWhere("events._id IN (SELECT entity_id FROM favorite_resources WHERE kind = 'event' AND removed_at IS NULL) OR events._id IN (SELECT event_id FROM assigned_events)");
        List<String> personalProjection = new ArrayList<String>();
        List<String> meetingProjection = new ArrayList<String>();
        // Event-specific columns are mapped to what personal events and meetings can provide
        for (String currentStringColumn : query.getProjection()) {
            // Each case string must match the caller's projection entry character for character;
            // any other text falls to default and is copied unchanged into both selects, so that
            // column must also exist in personal_events and meetings.
            switch (currentStringColumn) {
                case "events._id as _id":
                    personalProjection.add(Columns._ID);
                    meetingProjection.add(Columns._ID);
                    break;
                // Columns.KIND is the expression "'event' as kind", so each branch of the union
                // labels its own rows with a fixed kind literal.
                case Columns.KIND:
                    personalProjection.add("'personal_event' as kind");
                    meetingProjection.add("'meeting' as kind");
                    break;
                case "events.name as name":
                    personalProjection.add(Columns.NAME);
                    meetingProjection.add(Columns.NAME);
                    break;
                // Each of these per-event columns gets an aliased NULL so that all three selects
                // keep the same column count and order.
                case "approximated":
                    personalProjection.add("NULL as approximated");
                    meetingProjection.add("NULL as approximated");
                    break;
                case "(SELECT GROUP_CONCAT(event_speaker_name, '||') FROM (SELECT event_speaker_name FROM events_speakers JOIN speakers ON events_speakers.speaker_id = speakers._id WHERE events_speakers.event_id = events._id ORDER BY events_speakers.position)) AS speaker_names":
                    personalProjection.add("NULL as speaker_names");
                    meetingProjection.add("NULL as speaker_names");
                    break;
                case "(SELECT GROUP_CONCAT(term_name, ' | ') FROM (SELECT terms.name AS term_name FROM events_terms JOIN terms ON events_terms.term_id = terms._id JOIN categories ON terms.category_id = categories._id WHERE categories.displayable = 1 AND events_terms.event_id = events._id ORDER BY events_terms.rowid)) AS category_terms":
                    personalProjection.add("NULL as category_terms");
                    meetingProjection.add("NULL as category_terms");
                    break;
                case "(SELECT GROUP_CONCAT(term_name, ' | ') FROM (SELECT terms.name AS term_name FROM events_terms JOIN terms ON events_terms.term_id = terms._id JOIN categories ON terms.category_id = categories._id WHERE categories.listable = 1 AND events_terms.event_id = events._id ORDER BY events_terms.rowid)) AS listable_category_terms":
                    personalProjection.add("NULL as listable_category_terms");
                    meetingProjection.add("NULL as listable_category_terms");
                    break;
                case "(SELECT GROUP_CONCAT(term_color, ',') FROM (SELECT terms.color as term_color FROM events_terms JOIN terms ON events_terms.term_id = terms._id JOIN categories ON terms.category_id = categories._id WHERE terms.color IS NOT NULL AND events_terms.event_id = events._id ORDER BY events_terms.rowid)) AS colored_category_terms":
                    personalProjection.add("NULL as colored_category_terms");
                    meetingProjection.add("NULL as colored_category_terms");
                    break;
                case "(SELECT name FROM locations WHERE locations._id = events.location_id LIMIT 1) AS location_name":
                    personalProjection.add("NULL as location_name");
                    // Meetings resolve their location name through their own location_id, while
                    // personal events have none and get NULL.
                    meetingProjection.add("(SELECT name FROM locations WHERE locations._id = meetings.location_id LIMIT 1) AS location_name");
                    break;
                default:
                    // For example, the projection [events._id as _id, 'event' as kind, events.name
                    // as name] becomes [_id, 'personal_event' as kind, name] and [_id, 'meeting'
                    // as kind, name].
                    personalProjection.add(currentStringColumn);
                    meetingProjection.add(currentStringColumn);
            }
        }

        QueryExecution personalQuery = new UnionQueryExecution(query, personalProjection.toArray(new String[personalProjection.size()]));
        personalQuery.appendFrom("personal_events");
        // Personal events that have removed_at set are left out of the schedule.
        personalQuery.appendWhere("removed_at IS NULL");
        QueryExecution meetingQuery = new UnionQueryExecution(query, meetingProjection.toArray(new String[meetingProjection.size()]));
        meetingQuery.appendFrom("meetings");
        Cursor cursor = query.unionQuery(getDatabase(getGatheringId(query.getUri())), personalQuery.buildQuery(), meetingQuery.buildQuery());
        // PersonalEventProvider.notifyChange notifies the collection URI, which refreshes cursors
        // that watch it.
        cursor.setNotificationUri(getContentResolver(), query.getUri());
        return cursor;
    }


    @Override
    public Uri insert(@NonNull Uri uri, ContentValues contentValues) {
        // The schedule is assembled from other tables, so every write operation is refused.
        throw new UnsupportedOperationException();
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] contentValues) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues contentValues, String where, String[] whereArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(@NonNull Uri uri, String where, String[] whereArgs) {
        throw new UnsupportedOperationException();
    }

    public interface Columns extends EventProvider.Columns {

        public static final String _ID = "_id";
        public static final String NAME = "name";
        /**
         * This is an expression rather than a column name, so it can be matched as a projection
         * entry in queryCollection.
         */
        public static final String KIND = "'event' as kind";

    }



}
