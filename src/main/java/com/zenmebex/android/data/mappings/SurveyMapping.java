/*
 * Maps a survey JSON record and its nested questions to two content providers of the gathering.
 * The Record row goes to the survey URI. getAssociatedRecords stamps each question with the
 * survey's id and returns the questions keyed by SurveyQuestion class, and getContentUri sends
 * that class to the survey-question URI. getAssociatedRecords must run before the questions are
 * converted, because that is where their surveyId is set.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.IMapping;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.SurveyProvider;
import com.zenmebex.android.data.providers.SurveyQuestionProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SurveyMapping implements IMapping
{
    public SurveyMapping()
    {

    }

    @Override
    public Class<? extends IJsonRecord> getRecordClass()
    {
        return SurveyMapping.Record.class;
    }

    /**
     * The same class is used as the key in Record.getAssociatedRecords and is tested in
     * getContentUri.
     */
    @Override
    public Class<? extends IJsonRecord> getAssociatedRecordClasses()[]
    {
        return new Class[] { SurveyQuestion.class };
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> recordClass, Gathering gathering)
    {
        // Any class other than SurveyQuestion, including Record, falls through to the survey URI.
        if (SurveyQuestion.class == recordClass)
        {
            return SurveyQuestionProvider.getContentUri(gathering.getId());
        }

        return SurveyProvider.getContentUri(gathering.getId());
    }

    static public class SurveyQuestion extends EntityJsonRecord
    {
        String name;
        String question_type;
        String question_data;
        /**
         * Set from the parent survey's id in Record.getAssociatedRecords and written as survey_id.
         */
        Long surveyId;

        public ContentValues toContentValues(Resources res, Gathering gathering)
        {

            ContentValues values = new ContentValues(3);
            values.put("_id", id);
            values.put("survey_id", surveyId);
            values.put("name", name);
            values.put("question_type", question_type);
            values.put("question_data", question_data);

            return values;
        }
    }

    static public class Record implements IJsonRecord
    {
        Long id;
        String name;
        Boolean general;
        Integer position;

        List<SurveyQuestion> survey_questions;

        @Override
        public ContentValues toContentValues(Resources res, Gathering gathering)
        {
            ContentValues values = new ContentValues(4);
            values.put("_id", id);
            values.put("name", name);
            values.put("general", general);
            values.put("position", position);

            return values;
        }

        @Override
        public Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords()
        {
            // survey_questions must be non-null, since iterating a null list throws
            // NullPointerException. The same list object is returned, so the questions carry the
            // updated surveyId.
            for (SurveyQuestion question : survey_questions)
            {
                question.surveyId = id;
            }

            HashMap<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> recordMap = new HashMap<Class<? extends IJsonRecord>, List<? extends IJsonRecord>>();
            recordMap.put(SurveyQuestion.class, survey_questions);

            return recordMap;
        }
    }
}
