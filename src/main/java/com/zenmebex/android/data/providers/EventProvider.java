/*
 * Serves a gathering's events, each event's ordered speakers and surveys, and a row-limited event
 * list. query dispatches on the matched URI code. Speaker and survey URIs build their own joined
 * query against the gathering's database, and the limit URI sets a row limit from its last segment
 * and reuses the collection query. Other codes go to AbstractProvider. Columns holds projection
 * strings, many of them correlated subqueries on events._id, so they only work where the events
 * table is in the FROM clause. getType gives list MIME types for the speaker and survey URIs.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zenmebex.android.data.QueryExecution;

import java.util.List;

public class EventProvider extends AbstractProvider {

    public static String AUTHORITY = "org.ncchca.gd.events" + ".EventProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    public interface Columns extends BaseColumns {

        /**
         * Qualified with the table and aliased, so the result column keeps its plain name even
         * when a joined table also has a name column.
         */
        String NAME = "events.name as name";
        String _ID = "events._id as _id";
        // column names
        String DESCRIPTION = "description";
        String STARTS_AT = "starts_at";
        String ENDS_AT = "ends_at";
        String DAY = "day";
        String TIME = "time";
        String DAY_TIME ="day_time";
        /**
         * Speaker names in events_speakers.position order, joined with "||"; an event without
         * speakers yields NULL.
         */
        String SPEAKER_NAMES =
                "(SELECT GROUP_CONCAT(event_speaker_name, '||')" +
                        " FROM (SELECT event_speaker_name" +
                        " FROM events_speakers" +
                        " JOIN speakers ON events_speakers.speaker_id = speakers._id" +
                        " WHERE events_speakers.event_id = events._id" +
                        " ORDER BY events_speakers.position))" +
                        " AS speaker_names";
        /**
         * Names of terms in displayable categories, ordered by the events_terms rowid and joined
         * with " | ".
         */
        String CATEGORY_TERMS =
                "(SELECT GROUP_CONCAT(term_name, ' | ')" +
                        " FROM (SELECT terms.name AS term_name" +
                        " FROM events_terms" +
                        " JOIN terms ON events_terms.term_id = terms._id" +
                        " JOIN categories ON terms.category_id = categories._id" +
                        " WHERE categories.displayable = 1 AND events_terms.event_id = events._id" +
                        " ORDER BY events_terms.rowid))" +
                        " AS category_terms";
        /**
         * Same as CATEGORY_TERMS but restricted to listable categories and returned under a
         * different alias.
         */
        String CATEGORY_LIST_TERMS =
                "(SELECT GROUP_CONCAT(term_name, ' | ')" +
                        " FROM (SELECT terms.name AS term_name" +
                        " FROM events_terms" +
                        " JOIN terms ON events_terms.term_id = terms._id" +
                        " JOIN categories ON terms.category_id = categories._id" +
                        " WHERE categories.listable = 1 AND events_terms.event_id = events._id" +
                        " ORDER BY events_terms.rowid))" +
                        " AS listable_category_terms";
        String APPROXIMATED = "approximated";
        String LOCATION_ID = "location_id";
        String LOCATION_NAME = "(SELECT name FROM locations WHERE locations._id = events.location_id LIMIT 1) AS location_name";
        String LOCATION_URL = "(SELECT url FROM locations WHERE locations._id = events.location_id LIMIT 1) AS location_url";
        String BREAKOUT = "breakout";
        String CREDITS = "credits";
        String HEADER_IMAGE_URL = "header_image_url";
        String HEADER_IMAGE_LINK = "header_image_link";
        String POLL_NAME = "poll_name";
        String POLL_LINK = "poll_link";
        String CHECK_IN_TYPE = "check_in_type";
        String CHECK_IN_CODE = "check_in_code";
        String CHECK_IN_STARTS_AT = "check_in_starts_at";
        String CHECK_IN_ENDS_AT = "check_in_ends_at";
        String REGISTRATION_REQUIRED = "registration_required";
        String CAPACITY_CONSTRAINED = "capacity_constrained";
        String SORT_STARTS_AT = "sort_starts_at";
        String SORT_ENDS_AT = "sort_ends_at";
        String SEARCH_INDEX = "search_index";
        /**
         * 1 when the event's location has a map id above zero or an address; otherwise NULL,
         * because the subquery finds no row.
         */
        String MAPPABLE = "(SELECT 1 FROM locations WHERE locations._id = events.location_id AND (locations.map_id > 0 OR locations.address IS NOT NULL)) AS mappable";
        /**
         * Comma-separated colors of the event's terms that have a color.
         */
        String CATEGORY_COLOR_TERMS =
                "(SELECT GROUP_CONCAT(term_color, ',')" +
                        " FROM (SELECT terms.color as term_color" +
                        " FROM events_terms" +
                        " JOIN terms ON events_terms.term_id = terms._id" +
                        " JOIN categories ON terms.category_id = categories._id" +
                        " WHERE terms.color IS NOT NULL AND events_terms.event_id = events._id" +
                        " ORDER BY events_terms.rowid))" +
                        " AS colored_category_terms";
        /**
         * 1 when a not-removed favorite of kind 'event' points at this event; otherwise NULL.
         */
        String FAVORITE = "(SELECT 1 FROM favorite_resources fr WHERE fr.entity_id = events._id AND fr.kind = 'event' AND fr.removed_at IS NULL) AS favorite";
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY +
                "/gatherings/" + gatheringId + "/events");
    }

    public static Uri getContentUri(long gatheringId, long eventId) {
        return ContentUris.withAppendedId(getContentUri(gatheringId), eventId);
    }

    public static Uri getSpeakersUri(long gatheringId, long eventId) {
        return getContentUri(gatheringId, eventId).buildUpon().appendPath("speakers").build();
    }

    public static Uri getSurveysUri(long gatheringId, long eventId) {
        return getContentUri(gatheringId, eventId).buildUpon().appendPath("surveys").build();
    }

    /**
     * An int argument selects this overload over the (long, long) one, so getContentUri(3L, 20)
     * yields .../gatherings/3/events/limit/20; event ids must be passed as long to get an item
     * URI.
     */
    public static Uri getContentUri(long gatheringId, int limit) {
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY +
                "/gatherings/" + gatheringId + "/events/limit/" + limit);
    }

    static {
        // Codes 1 and 2 are the collection and a single event; codes 3 to 5 are handled in query
        // below.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events/limit/#", 5);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events/#", 2);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events/#/speakers", 3);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events/#/surveys", 4);
    }

    /**
     * These must match the codes registered above.
     */
    public static final int EVENT_SPEAKERS = 3;
    public static final int EVENT_SURVEYS = 4;
    public static final int COLLECTION_LIMIT = 5;

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    Cursor query(QueryExecution execution) {
        switch(execution.getUriMatch()) {
            case EVENT_SPEAKERS:
                return queryEventSpeakers(execution);
            case EVENT_SURVEYS:
                return queryEventSurveys(execution);
            case COLLECTION_LIMIT:
                // The limit is passed as the raw last path segment string, such as "20".
                execution.setLimit(execution.getUri().getLastPathSegment());
                return queryCollection(execution);
            default:
                return super.query(execution);
        }
    }

    Cursor queryEventSpeakers(QueryExecution execution) {
        List<String> pathSegments = execution.getUri().getPathSegments();
        // The segments are gatherings, id, events, event id and speakers, so index 3 is the event
        // id.
        String eventId = pathSegments.get(3);
        execution.appendFrom("speakers");
        execution.appendFrom("INNER JOIN events_speakers es ON speakers._id = es.speaker_id");
        execution.appendWhere("es.event_id = " + eventId);
        // Orders speakers by their position within the event.
        execution.setSortOrder("es.position");
        Cursor cursor = execution.query(getDatabase(getGatheringId(execution.getUri())));
        // Registers the request URI so observers of it hear of changes notified on that URI.
        cursor.setNotificationUri(getContentResolver(), execution.getUri());
        return cursor;
    }

    Cursor queryEventSurveys(QueryExecution execution) {
        List<String> pathSegments = execution.getUri().getPathSegments();
        // The segments are gatherings, id, events, event id and surveys, so index 3 is again the
        // event id.
        String eventId = pathSegments.get(3);
        execution.appendFrom("surveys");
        execution.appendFrom("INNER JOIN events_surveys es ON surveys._id = es.survey_id");
        execution.appendWhere("es.event_id = " + eventId);
        execution.setSortOrder("es.position");
        Cursor cursor = execution.query(getDatabase(getGatheringId(execution.getUri())));
        cursor.setNotificationUri(getContentResolver(), execution.getUri());
        return cursor;
    }

    @Override
    String getType(int uriMatch, Uri uri) {
        // Speaker and survey URIs return list MIME types; other codes use the base mapping.
        if(uriMatch == EVENT_SPEAKERS) {
            return "vnd.android.cursor.dir/vnd.zenmebex.speakers";
        } else if(uriMatch == EVENT_SURVEYS) {
            return "vnd.android.cursor.dir/vnd.zenmebex.surveys";
        } else {
            return super.getType(uriMatch, uri);
        }
    }

    @Override
    String getPrimaryTableName() {
        return "events";
    }
}
