/*
 * Serves one gathering's tasks_links table through AbstractProvider with a collection URI and a
 * single-row URI, leaving queries and writes to the base class.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class TaskLinkProvider extends AbstractProvider {
  public static String AUTHORITY = "org.ncchca.gd.events.TaskLinkProvider";
  public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
  static {
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/tasks_links", 1);
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/tasks_links/#", 2);
  }

  /**
   * Only the collection URI is built here; the single-row form .../tasks_links/<id> has no builder
   * in this class.
   */
  public static Uri getContentUri(long gatheringId) {
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/tasks_links");
  }

  @Override
  UriMatcher getUriMatcher() {
    return URI_MATCHER;
  }

  @Override
  String getPrimaryTableName() {
    return "tasks_links";
  }
}
