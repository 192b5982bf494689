package com.zenmebex.android.data.providers;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores survey responses and skips inserts for a survey/parent pair that already has one.
 */
public class SurveyResponseProvider extends AbstractProvider {
  public static String AUTHORITY = "org.ncchca.gd.events.SurveyResponseProvider";
  public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/event_survey_responses", 1);
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/event_survey_responses/#", 2);
  }

  public static Uri getContentUri(long gatheringId) {
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/event_survey_responses");
  }

  @Override
  UriMatcher getUriMatcher() {
    return URI_MATCHER;
  }

  @Override
  long insert(int match, Uri uri, ContentValues values) {
    // When the response already exists, nothing is inserted and 0 is returned.
    ContentValues[] filteredValues = excludeExistingResources(uri, new ContentValues[] { values });
    if (filteredValues.length > 0) {
      return super.insert(match, uri, filteredValues[0]);
    }
    return 0;
  }

  @Override
  int bulkInsert(int match, Uri uri, ContentValues[] values) {
    ContentValues[] filteredValues = excludeExistingResources(uri, values);
    if (filteredValues.length > 0) {
      return super.bulkInsert(match, uri, filteredValues);
    }
    return 0;
  }

  @Override
  public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
    selection = addDirtyAtCondition(selection);

    Uri allUri = getContentUri(getGatheringId(uri));
    // Before the responses are deleted, each response not marked dirty has its answers removed.
    // Answers are matched by event if present, else by meeting, else by neither.
    Cursor cursor = getContentResolver().query(allUri, new String[] { "survey_id", "event_id", "meeting_id"}, "dirty_at IS NULL", selectionArgs, null);
    if(cursor != null) {
      while (cursor.moveToNext()) {
        String survey_id = cursor.getString(0);
        String event_id = cursor.getString(1);
        String meeting_id = cursor.getString(2);

        Uri surveyAnswersUri = SurveyAnswerProvider.getContentUri(getGatheringId(uri));
        if (event_id != null) {
          getContentResolver().delete(surveyAnswersUri, "survey_id = ? AND event_id = ?", new String[] {survey_id, event_id});
        } else if (meeting_id != null) {
          getContentResolver().delete(surveyAnswersUri, "survey_id = ? AND meeting_id = ?", new String[] {survey_id, meeting_id});
        } else {
          getContentResolver().delete(surveyAnswersUri, "survey_id = ? AND event_id IS NULL AND meeting_id IS NULL", new String[] {survey_id});
        }
      }

      cursor.close();
    }

    // Answers are cleared above, and the responses themselves are deleted only here.
    return super.delete(uri, selection, selectionArgs);
  }


  // Drops the values whose survey/event or survey/meeting pair already has a stored response.
  private ContentValues[] excludeExistingResources(Uri uri, ContentValues[] values) {
    ArrayList<ContentValues> ids = new ArrayList<>();
    // Reads every existing response at the given URI with no selection.
    Cursor c = getContentResolver().query(uri, new String[] { "survey_id", "event_id", "meeting_id"}, null, null, null);
    if(c != null) {
      while (c.moveToNext()) {
        long survey_id = c.getLong(0);

        // Rows without a positive survey_id are ignored.
        if(survey_id > 0) {
          ContentValues cv = new ContentValues(2);
          // A parent id that is not used is stored as 0. When both are positive, event wins over
          // meeting.
          cv.put("event_id",0);
          cv.put("meeting_id",0);
          cv.put("survey_id",survey_id);
          long event_id = c.getLong(1);
          long meeting_id = c.getLong(2);
          if (event_id > 0) {
            cv.put("event_id", event_id);
          } else if(meeting_id > 0) {
            cv.put("meeting_id", meeting_id);
          }
          ids.add(cv);
        }
      }
      c.close();
    }

    // The caller's array is copied. Dropped entries are set to null in the copy and filtered out
    // at the end.
    ContentValues[] kept = values.clone();
    for (int i = 0; i < values.length; i++) {
      for (ContentValues id : ids) {
        long existingSurveyId = id.getAsLong("survey_id");
        long existingMeetingId = id.getAsLong("meeting_id");
        long existingEventId = id.getAsLong("event_id");
        // Absent or null keys become -1, which never equals a stored 0. Example: stored {survey 3,
        // event 0, meeting 9} and new {survey 3, meeting 9} differ on event (-1 vs 0). They match
        // on meeting, so the new value is dropped.
        long newSurveyId = values[i].containsKey("survey_id") && values[i].get("survey_id") != null ? (values[i].getAsLong("survey_id")) : -1;
        long newMeetingId = values[i].containsKey("meeting_id") && values[i].get("meeting_id") != null ? (values[i].getAsLong("meeting_id")) : -1;
        long newEventId = values[i].containsKey("event_id") && values[i].get("event_id") != null ? (values[i].getAsLong("event_id")) : -1;

        // A match on either pair drops the value.
        if (existingSurveyId == newSurveyId && existingEventId == newEventId) {
          kept[i] = null;
        }

        if (existingSurveyId == newSurveyId && existingMeetingId == newMeetingId) {
          kept[i] = null;
        }
      }
    }

    List<ContentValues> result = new ArrayList<>();
    for (ContentValues cv : kept) if (cv != null) result.add(cv);
    return result.toArray(new ContentValues[result.size()]);
  }

  @Override
  String getPrimaryTableName() {
    return "event_survey_responses";
  }
}
