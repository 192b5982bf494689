/*
 * Serves one gathering's surveys table through AbstractProvider with a collection URI and a
 * single-survey URI. It also defines projection expressions that report whether a survey has been
 * answered, either generally or for one event or meeting.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

public class SurveyProvider extends AbstractProvider {

  public static String AUTHORITY = "org.ncchca.gd.events.SurveyProvider";
  public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
  static {
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/surveys", 1);
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/surveys/#", 2);
  }

  public interface Columns extends BaseColumns {
    String NAME = "name";
    /**
     * Each answered expression yields 1 when a matching event_survey_responses row exists and NULL
     * otherwise. This one counts only responses tied to neither an event nor a meeting.
     */
    String GENERAL_ANSWERED = "(SELECT 1 FROM event_survey_responses sr WHERE sr.survey_id = surveys._id AND sr.event_id IS NULL AND sr.meeting_id IS NULL) AS answered";
    /**
     * The %d must be filled with an event id before the string is used as a column, e.g.
     * String.format(EVENT_ANSWERED, 9).
     */
    String EVENT_ANSWERED = "(SELECT 1 FROM event_survey_responses sr WHERE sr.survey_id = surveys._id AND sr.event_id = %d) AS answered";
    String MEETING_ANSWERED = "(SELECT 1 FROM event_survey_responses sr WHERE sr.survey_id = surveys._id AND sr.meeting_id = %d) AS answered";
  }

  public static Uri getContentUri(long gatheringId) {
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/surveys");
  }

  public static Uri getContentUri(long gatheringId, long surveyId) {
    return ContentUris.withAppendedId(
        getContentUri(gatheringId),
        surveyId);
  }

  @Override
  UriMatcher getUriMatcher() {
    return URI_MATCHER;
  }

  @Override
  String getPrimaryTableName() {
    return "surveys";
  }
}
