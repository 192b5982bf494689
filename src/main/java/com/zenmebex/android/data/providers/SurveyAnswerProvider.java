/*
 * Exposes one gathering's event_survey_answers table under a single collection URI. For that URI
 * it replaces the base update with an update keyed on the row's id value.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;

public class SurveyAnswerProvider extends AbstractProvider {
  public static String AUTHORITY = "org.ncchca.gd.events.SurveyAnswerProvider";
  public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/event_survey_answers", 1);
  }

  public static Uri getContentUri(long gatheringId) {
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/event_survey_answers");
  }

  @Override
  UriMatcher getUriMatcher() {
    return URI_MATCHER;
  }

  @Override
  int update(int match, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    switch (match) {
      case 1:
        // The row is matched on the id column taken from the values, and the caller's selection
        // and selectionArgs are not used. Because id stays in values, it is written back with the
        // same number. Without an id, UnsupportedOperationException is thrown before the database
        // is touched.
        Long id = values.getAsLong("id");
        if (id == null) throw new UnsupportedOperationException("values must contain the record id (id) to do updates");
        return getDatabase(getGatheringId(uri)).update(getPrimaryTableName(), values, "id = ?", new String[] { String.valueOf(id) });
      default:
        return super.update(match, uri, values, selection, selectionArgs);
    }
  }

  @Override
  String getPrimaryTableName() {
    return "event_survey_answers";
  }
}
