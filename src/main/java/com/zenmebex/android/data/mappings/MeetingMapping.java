/*
 * Turns a meeting from JSON into a MeetingProvider row plus child rows for its participants and
 * surveys. Record.toContentValues formats the start and end times for display and sorting.
 * getAssociatedRecords stamps the meeting's id on each child and groups the children by class.
 * getAssociatedRecordClasses lists the two child types, and getContentUri sends each type to its
 * own provider under the gathering id, with the meeting provider as the fallback. A child's
 * toContentValues reads meetingId, so it has to run after getAssociatedRecords has set it.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.MeetingParticipantProvider;
import com.zenmebex.android.data.providers.MeetingProvider;
import com.zenmebex.android.data.providers.MeetingSurveyProvider;
import com.zenmebex.android.util.TimeFormats;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeetingMapping extends SimpleMapping {

    /**
     * Join row between a meeting and a participant. meetingId is filled in by the parent Record's
     * getAssociatedRecords before this row is converted.
     */
    public static class MeetingParticipant extends AssociativeJsonRecord {
        String kind;
        String role;
        Integer position;
        Long meetingId;

        @Override
        public ContentValues toContentValues(Resources res, Gathering gathering) {
            ContentValues values = new ContentValues(5);
            // The inherited id names the participant, so it is stored as participant_id, with kind
            // stored beside it as participant_kind.
            values.put("participant_id", id);
            values.put("participant_kind", kind);
            values.put("meeting_id", meetingId);
            values.put("role", role);
            values.put("position", position);
            return values;
        }
    }

    /**
     * Links a survey to the meeting it belongs to.
     */
    public static class MeetingSurvey extends AssociativeJsonRecord {
        Long position;
        Long meetingId;

        @Override
        public ContentValues toContentValues(Resources res, Gathering gathering) {
            ContentValues values = new ContentValues(3);
            // As with participants, the inherited id names the survey, and meeting_id holds
            // whatever getAssociatedRecords stamped.
            values.put("survey_id", id);
            values.put("meeting_id", meetingId);
            values.put("position", position);
            return values;
        }
    }

    public static class Record extends EntityJsonRecord {
        String name;
        String start_date;
        String end_date;
        String description;
        Long location_id;
        java.util.List<MeetingParticipant> participants;
        java.util.List<MeetingSurvey> surveys;

        @Override
        public ContentValues toContentValues(Resources res, Gathering gathering) {
            // One formatter, built from the resources, the gathering's time zone and its time
            // formats, derives every display and sort column below from the raw start and end
            // strings.
            ServerEventDateTimeFormatter parser = new ServerEventDateTimeFormatter(res, gathering.getTimeZone(), TimeFormats.getFormats(gathering));
            ContentValues values = new ContentValues(10);
            values.put("_id", id);
            values.put("location_id", location_id);
            values.put("name", name);
            values.put("starts_at", start_date);
            values.put("ends_at", end_date);
            values.put("day", parser.formatEventDay(start_date));
            values.put("time", parser.formatEventTime(start_date, end_date));
            values.put("day_time", parser.formatEventDayTime(start_date, end_date));
            values.put("description", description);
            values.put("sort_starts_at", parser.formatSortDate(start_date));
            // The end date is optional. Without it sort_ends_at is left out, while the raw ends_at
            // is still written as null.
            if (end_date != null)
                values.put("sort_ends_at", parser.formatSortDate(end_date));
            return values;
        }

        @Override
        public Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords() {
            // Participants are iterated without a null check, while surveys may be absent. With no
            // surveys, the map holds only the participant list.
            for (MeetingParticipant participant : participants) participant.meetingId = id;
            if (surveys != null) for (MeetingSurvey survey : surveys) survey.meetingId = id;
            Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> map = new HashMap<Class<? extends IJsonRecord>, List<? extends IJsonRecord>>();
            map.put(MeetingParticipant.class, participants);
            if (surveys != null) {
                map.put(MeetingSurvey.class, surveys);
            }
            return map;
        }
    }

    public MeetingMapping() {
        super(Record.class);
    }

    public Class<? extends IJsonRecord>[] getAssociatedRecordClasses() {
        return new Class[]{MeetingParticipant.class, MeetingSurvey.class};
    }

    public Uri getContentUri(Class<? extends IJsonRecord> type, Gathering gathering) {
        if (MeetingParticipant.class == type) {
            return MeetingParticipantProvider.getContentUri(gathering.getId());
        }
        if (MeetingSurvey.class == type) {
            return MeetingSurveyProvider.getContentUri(gathering.getId());
        }
        return MeetingProvider.getContentUri(gathering.getId());
    }
}
