/*
 * Maps a survey response and its nested answers to the survey-response and survey-answer providers
 * of a gathering. getAssociatedRecords copies the response's survey, event and meeting ids onto
 * each answer and returns the answers keyed by SurveyAnswer class, so it must run before the
 * answers are converted. In each row both record types store at most one non-null value of
 * event_id and meeting_id.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.IMapping;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.SurveyAnswerProvider;
import com.zenmebex.android.data.providers.SurveyResponseProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SurveyResponseMapping implements IMapping
{
    public SurveyResponseMapping()
    {

    }

    @Override
    public Class<? extends IJsonRecord> getRecordClass()
    {
        return SurveyResponseMapping.Record.class;
    }

    @Override
    public Class<? extends IJsonRecord> getAssociatedRecordClasses()[]
    {
        return new Class[] { SurveyAnswer.class };
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> recordClass, Gathering gathering)
    {
        // Every other class, including Record, maps to the response URI.
        if (SurveyAnswer.class == recordClass)
        {
            return SurveyAnswerProvider.getContentUri(gathering.getId());
        }

        return SurveyResponseProvider.getContentUri(gathering.getId());
    }

    static public class SurveyAnswer extends EntityJsonRecord
    {
        Long surveyId;
        Long survey_question_id;
        Long eventId;
        Long meetingId;
        String answer;

        @Override
        public ContentValues toContentValues(Resources res, Gathering gathering)
        {
            // No _id is put for an answer, only its links and its text.
            ContentValues values = new ContentValues(4);

            values.put("survey_question_id", survey_question_id);
            values.put("survey_id", surveyId);
            // event_id wins: an answer with eventId 7 and meetingId 9 stores only event_id 7 and
            // leaves meeting_id out of the map. With neither set, both columns are written as
            // explicit nulls.
            if (eventId != null)
            {
                values.put("event_id", eventId);
            }
            else if (meetingId != null)
            {
                values.put("meeting_id", meetingId);
            }
            else 
            {
                values.putNull("event_id");
                values.putNull("meeting_id");
            }
            values.put("answer", answer);

            return values;
        }
    }

    static public class Record extends EntityJsonRecord
    {
        Long survey_id;
        Long event_id;
        Long meeting_id;

        List<SurveyAnswer> survey_answers;

        @Override
        public ContentValues toContentValues(Resources res, Gathering gathering)
        {
            ContentValues values = new ContentValues(3);
            values.put("_id", id);
            // Uses the same precedence as SurveyAnswer, so a response and its answers store the
            // same kind of link.
            if (event_id != null)
            {
                values.put("event_id", event_id);
            }
            else if (meeting_id != null)
            {
                values.put("meeting_id", meeting_id);
            }
            else 
            {
                values.putNull("event_id");
                values.putNull("meeting_id");
            }
            values.put("survey_id", survey_id);
            return values;
        }

        @Override
        public Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords()
        {
            // survey_answers must be non-null, since iterating a null list throws
            // NullPointerException. Nulls are copied too, so each answer's event and meeting ids
            // end up equal to the response's.
            for (SurveyAnswer answer : survey_answers) 
            {
                answer.surveyId = survey_id;
                answer.eventId = event_id;
                answer.meetingId = meeting_id;
            }

            HashMap<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> recordMap = new HashMap<Class<? extends IJsonRecord>, List<? extends IJsonRecord>>();
            recordMap.put(SurveyAnswer.class, survey_answers);

            return recordMap;
        }
    }
}
