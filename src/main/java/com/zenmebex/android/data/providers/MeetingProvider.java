/*
 * Serves a gathering's meetings from the "meetings" table and adds two nested URIs under a single
 * meeting. The surveys URI returns the meeting's surveys through a join. The participants URI runs
 * four queries, one each for attendees, exhibitors, speakers and members, and merges them into one
 * cursor ordered by position. query routes the two extra match codes to these methods, and every
 * other URI goes to the base provider. Changes to meetings also notify the gathering's scheduled
 * events URI.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zenmebex.android.data.QueryExecution;
import com.zenmebex.android.util.SortCursor;

public class MeetingProvider extends AbstractProvider {
    public static String AUTHORITY = "org.ncchca.gd.events.MeetingProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * These extend the base codes 1 and 2. They are matched only for URIs ending in /participants
     * or /surveys after a meeting id.
     */
    public static final int MEETING_PARTICIPANTS = 3;
    public static final int MEETING_SURVEYS = 4;

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/meetings", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/meetings/#", 2);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/meetings/#/surveys", MEETING_SURVEYS);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/meetings/#/participants", MEETING_PARTICIPANTS);
    }

    public interface Columns extends BaseColumns {
        /**
         * Qualified with the table name because joined queries could otherwise make _id and name
         * ambiguous.
         */
        String _ID = "meetings._id";
        String NAME = "meetings.name";
        String DAY_TIME = "day_time";
        String DESCRIPTION = "description";
        /**
         * The location columns are correlated subqueries, so a meeting without a matching location
         * gets NULL in them instead of being dropped from the result.
         */
        String LOCATION_ID = "(SELECT _id FROM locations WHERE locations._id = meetings.location_id LIMIT 1) AS location_id";
        String LOCATION_NAME = "(SELECT name FROM locations WHERE locations._id = meetings.location_id LIMIT 1) AS location_name";
        String LOCATION_URL = "(SELECT url FROM locations WHERE locations._id = meetings.location_id LIMIT 1) AS location_url";
        /**
         * Yields 1 when the linked location has a positive map_id or a non-null address, and NULL
         * otherwise, including when there is no location.
         */
        String MAPPABLE = "(SELECT 1 FROM locations"
                + " WHERE locations._id = meetings.location_id"
                + " AND (locations.map_id > 0 OR locations.address IS NOT NULL)) AS mappable";
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/meetings");
    }

    public static Uri getContentUri(long gatheringId, long meetingId) {
        return ContentUris.withAppendedId(getContentUri(gatheringId), meetingId);
    }

    public static Uri getSurveysUri(long gatheringId, long meetingId) {
        // For example, gathering 5 and meeting 9 give .../gatherings/5/meetings/9/surveys, which
        // matches MEETING_SURVEYS.
        return getContentUri(gatheringId, meetingId).buildUpon().appendPath("surveys").build();
    }

    public static Uri getParticipantsContentUri(long gatheringId, long meetingId) {
        return getContentUri(gatheringId, meetingId).buildUpon().appendPath("participants").build();
    }

    @Override UriMatcher getUriMatcher() { return URI_MATCHER; }

    @Override
    Cursor query(QueryExecution queryExecution) {
        // The special codes are checked before the base query, which has no knowledge of these
        // nested paths.
        if (queryExecution.getUriMatch() == MEETING_SURVEYS) return queryMeetingSurveys(queryExecution);
        if (queryExecution.getUriMatch() == MEETING_PARTICIPANTS) return queryMeetingParticipants(queryExecution);
        return super.query(queryExecution);
    }

    Cursor queryMeetingSurveys(QueryExecution queryExecution) {
        // Path segments are gatherings, 5, meetings, 9, surveys, so index 3 is the meeting id "9".
        // The matcher's # guarantees this segment is numeric before it is placed into the WHERE
        // text.
        String meetingId = queryExecution.getUri().getPathSegments().get(3);

        queryExecution.appendFrom("surveys");
        queryExecution.appendFrom("INNER JOIN meetings_surveys ms ON surveys._id = ms.survey_id");
        queryExecution.appendWhere("ms.meeting_id = " + meetingId);
        // Surveys come back in their order within the meeting, as stored in the join table's
        // position column.
        queryExecution.setSortOrder("ms.position");

        Cursor cursor = queryExecution.query(getDatabase(getGatheringId(queryExecution.getUri())));
        cursor.setNotificationUri(getContentResolver(), queryExecution.getUri());

        return cursor;
    }

    Cursor queryMeetingParticipants(QueryExecution queryExecution) {
        Uri uri = queryExecution.getUri();
        String meetingId = uri.getPathSegments().get(3);
        // One cursor per participant kind, each filtered by participant_kind and meeting id and
        // already sorted by position.
        Cursor[] queries = new Cursor[4];

        queries[0] = queryAttendeeParticipants(uri, meetingId);
        queries[1] = queryExhibitorParticipants(uri, meetingId);
        queries[2] = querySpeakerParticipants(uri, meetingId);
        queries[3] = queryMemberParticipants(uri, meetingId);

        // The four cursors and the name of the shared position column go to SortCursor to form one
        // list. The notification URI is the participants URI itself.
        Cursor cursor = new SortCursor(queries, "position");
        cursor.setNotificationUri(getContentResolver(), uri);

        return cursor;
    }

    Cursor queryAttendeeParticipants(Uri uri, String meetingId) {
        // The meeting id is bound as a selection argument here. Selecting * returns columns from
        // both meetings_participants and the joined attendees row.
        QueryExecution queryExecution = new QueryExecution(uri, MEETING_PARTICIPANTS, new String[]{ "*" },
                "meetings_participants.participant_kind = 'attendee' AND meetings_participants.meeting_id = ?",
                new String[]{ meetingId }, "position");

        queryExecution.appendFrom("meetings_participants");
        queryExecution.appendJoin("attendees", "meetings_participants.participant_id = attendees._id");

        return queryExecution.query(getDatabase(getGatheringId(queryExecution.getUri())));
    }

    private Cursor queryExhibitorParticipants(Uri uri, String meetingId) {
        // Exhibitors get an extra location_name column from a correlated subquery on
        // exhibitors.location_id; it is NULL when no location matches.
        QueryExecution queryExecution = new QueryExecution(uri, MEETING_PARTICIPANTS,
                new String[]{
                        "*",
                        "(SELECT name FROM locations WHERE locations._id = exhibitors.location_id LIMIT 1) AS location_name"
                },
                "meetings_participants.participant_kind = 'exhibitor' AND meetings_participants.meeting_id = ?",
                new String[]{ meetingId }, "position");

        queryExecution.appendFrom("meetings_participants");
        queryExecution.appendJoin("exhibitors", "meetings_participants.participant_id = exhibitors._id");

        return queryExecution.query(getDatabase(getGatheringId(queryExecution.getUri())));
    }

    private Cursor querySpeakerParticipants(Uri uri, String meetingId) {
        QueryExecution queryExecution = new QueryExecution(uri, MEETING_PARTICIPANTS, new String[]{ "*" },
                "meetings_participants.participant_kind = 'speaker' AND meetings_participants.meeting_id = ?",
                new String[]{ meetingId }, "position");

        queryExecution.appendFrom("meetings_participants");
        queryExecution.appendJoin("speakers", "meetings_participants.participant_id = speakers._id");

        return queryExecution.query(getDatabase(getGatheringId(queryExecution.getUri())));
    }

    private Cursor queryMemberParticipants(Uri uri, String meetingId) {
        QueryExecution queryExecution = new QueryExecution(uri, MEETING_PARTICIPANTS, new String[]{ "*" },
                "meetings_participants.participant_kind = 'member' AND meetings_participants.meeting_id = ?",
                new String[]{ meetingId }, "position");

        queryExecution.appendFrom("meetings_participants");
        queryExecution.appendJoin("members", "meetings_participants.participant_id = members._id");

        return queryExecution.query(getDatabase(getGatheringId(queryExecution.getUri())));
    }

    /**
     * Meeting changes also notify the gathering's scheduled events URI, so cursors registered
     * there requery.
     */
    @Override void notifyChange(int uriMatch, Uri uri) {
        super.notifyChange(uriMatch, uri);
        getContentResolver().notifyChange(ScheduledEventProvider.getContentUri(getGatheringId(uri)), null);
    }

    @Override String getPrimaryTableName() { return "meetings"; }
}
