/*
 * Lists a gathering's survey questions together with their stored answers: general answers, or the
 * answers for one event or meeting. query routes the event and meeting URIs to queryCollection.
 * prepareQuery runs the base preparation, then left-joins event_survey_answers as sa with a
 * condition chosen by the match code, and groups by question id. Questions without an answer still
 * appear, with a NULL answer.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zenmebex.android.data.QueryExecution;

public class SurveyQuestionProvider extends AbstractProvider {
  public static String AUTHORITY = "org.ncchca.gd.events.SurveyQuestionProvider";
  public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
  static final int EVENT_ANSWERS_COLLECTION = 10;
  static final int MEETING_ANSWERS_COLLECTION = 20;

  static {
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/survey_questions", 1);
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events/#/survey_questions", EVENT_ANSWERS_COLLECTION);
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/meetings/#/survey_questions", MEETING_ANSWERS_COLLECTION);
  }

  public interface Columns extends BaseColumns {
    /**
     * Qualified and aliased so the cursor column stays named _id while it refers to the question
     * row after sa is joined.
     */
    String _ID = "survey_questions._id as _id";
    String NAME = "name";
    /**
     * Reads from the sa join, which prepareQuery adds for each of the three registered match
     * codes.
     */
    String ANSWER = "sa.answer";
    String QUESTION_TYPE = "question_type";
    String QUESTION_DATA = "question_data";
  }

  public static Uri getContentUri(long gatheringId) {
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/survey_questions");
  }

  /**
   * parentType is made plural by appending "s", so "event" with id 9 gives
   * .../events/9/survey_questions. Only "event" and "meeting" produce a URI the matcher accepts.
   */
  public static Uri getSurveyAnswersUri(long gatheringId, String parentType, long parentId) {
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/" + parentType + "s/" + parentId + "/survey_questions");
  }

  @Override
  UriMatcher getUriMatcher() {
    return URI_MATCHER;
  }

  @Override
  Cursor query(QueryExecution input) {
    switch (input.getUriMatch()) {
      case EVENT_ANSWERS_COLLECTION:
      case MEETING_ANSWERS_COLLECTION:
        return queryCollection(input);
      default:
        return super.query(input);
    }
  }

  @Override
  void prepareQuery(QueryExecution execution) {
    super.prepareQuery(execution);
    if (execution.isUriMatch(EVENT_ANSWERS_COLLECTION)) {
      // Segment 3 of gatherings/5/events/9/survey_questions is 9, so the join condition limits
      // answers to event 9. Grouping by question id keeps one row per question even when several
      // answers match.
      long eventId = Long.parseLong(execution.getUri().getPathSegments().get(3));
      execution
          .appendLeftOuterJoin("event_survey_answers", "sa", "survey_questions._id = sa.survey_question_id AND sa.event_id = " + eventId)
          .setGroupBy("survey_questions._id");
    } else if (execution.isUriMatch(MEETING_ANSWERS_COLLECTION)) {
      long meetingId = Long.parseLong(execution.getUri().getPathSegments().get(3));
      execution
          .appendLeftOuterJoin("event_survey_answers", "sa", "survey_questions._id = sa.survey_question_id AND sa.meeting_id = " + meetingId)
          .setGroupBy("survey_questions._id");
    } else if (execution.isUriMatch(1)) {
      // The plain collection joins only answers attached to neither a meeting nor an event.
      execution
          .appendLeftOuterJoin("event_survey_answers", "sa", "survey_questions._id = sa.survey_question_id AND sa.meeting_id IS NULL AND sa.event_id IS NULL")
          .setGroupBy("survey_questions._id");
    }
  }

  @Override
  String getPrimaryTableName() {
    return "survey_questions";
  }
}
