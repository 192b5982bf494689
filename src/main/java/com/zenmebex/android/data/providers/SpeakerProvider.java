/*
 * Serves the speaker rows of one gathering through AbstractProvider and adds one more route, which
 * lists the events a speaker is linked to. The static URI builders produce paths that URI_MATCHER
 * recognizes. query sends the SPEAKER_EVENTS match to querySpeakerEvents and every other match to
 * the base class. Writes also notify the gathering's event collection URI.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zenmebex.android.data.QueryExecution;

public class SpeakerProvider extends AbstractProvider {

  public static String AUTHORITY = "org.ncchca.gd.events.SpeakerProvider";
  public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
  static {
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/speakers", 1);
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/speakers/#", 2);
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/speakers/#/events", SpeakerProvider.SPEAKER_EVENTS);
  }

  public interface Columns extends BaseColumns {
    String BIO = "bio";
    String FULL_NAME = "full_name";
    /**
     * Groups rows by the uppercase first letter of last_name, so "smith" gives "S". When
     * featured_position is set, the group is 'Spotlight' instead.
     */
    String GROUP_NAME = "CASE WHEN featured_position IS NULL THEN upper(substr(last_name,1,1)) ELSE 'Spotlight' END AS group_name";
    String JOB_TITLE = "job_title";
    String KIND = "kind";
    String ORGANIZATION = "organization";
    String PHOTO_URL = "photo_url";
    String SORT_NAME = "sort_name";
  }

  public static final int SPEAKER_EVENTS = 3;

  public static Uri getContentUri(long gatheringId) {
    return Uri.parse("content://" + AUTHORITY
        + "/gatherings/" + gatheringId + "/speakers");
  }

  public static Uri getContentUri(long gatheringId, long speakerId) {
    return ContentUris.withAppendedId(getContentUri(gatheringId), speakerId);
  }

  /**
   * For gathering 5 and speaker 7 this yields .../gatherings/5/speakers/7/events, which is the
   * SPEAKER_EVENTS pattern.
   */
  public static Uri getEventsUri(long gatheringId, long speakerId) {
    return getContentUri(gatheringId, speakerId).buildUpon().appendPath("events").build();
  }

  @Override
  UriMatcher getUriMatcher() {
    return URI_MATCHER;
  }

  @Override
  Cursor query(QueryExecution input) {
    switch (input.getUriMatch()) {
      case SPEAKER_EVENTS:
        return querySpeakerEvents(input);
      default:
        return super.query(input);
    }
  }

  Cursor querySpeakerEvents(QueryExecution execution) {
    // The path segments of gatherings/5/speakers/7/events are gatherings, 5, speakers, 7 and
    // events, so index 3 is the speaker id 7. The # wildcard in the matcher guarantees this
    // segment is numeric before it is pasted into the WHERE clause.
    String id = execution.getUri().getPathSegments().get(3);
    execution.appendFrom("events");
    execution.appendFrom("INNER JOIN events_speakers es ON events._id = es.event_id");
    execution.appendWhere("es.speaker_id = " + id);
    Cursor cursor = execution.query(getDatabase(getGatheringId(execution.getUri())));
    // Registers the cursor for change notifications on the events URI it was requested with.
    cursor.setNotificationUri(getContentResolver(), execution.getUri());
    return cursor;
  }

  @Override
  void notifyChange(int match, Uri uri) {
    super.notifyChange(match, uri);
    // Also notifies the gathering's event collection URI, so cursors registered there reload after
    // a speaker write.
    getContentResolver().notifyChange(EventProvider.getContentUri(getGatheringId(uri)), null);
  }

  @Override
  String getPrimaryTableName() {
    return "speakers";
  }

}
