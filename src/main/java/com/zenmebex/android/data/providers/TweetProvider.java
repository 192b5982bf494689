/*
 * Serves one gathering's tweets, either as the whole collection or capped at a row count given in
 * the URI. query sets the limit for the capped form, match 3, and sends it to queryCollection.
 * Every other match goes to the base class.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.zenmebex.android.data.QueryExecution;

public class TweetProvider extends AbstractProvider {
  public static String AUTHORITY = "org.ncchca.gd.events.TweetProvider";
  private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
  static {
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/tweets", 1);
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/tweets/limit/#", 3);
  }

  public static Uri getContentUri(long gatheringId) {
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/tweets");
  }

  /**
   * getContentUri(5, 20) gives .../gatherings/5/tweets/limit/20, which matches code 3. The #
   * wildcard accepts only a number in the limit segment.
   */
  public static Uri getContentUri(long gatheringId, int limit) {
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/tweets/limit/" + limit);
  }

  @Override
  UriMatcher getUriMatcher() {
    return URI_MATCHER;
  }

  @Override
  Cursor query(QueryExecution input) {
    switch (input.getUriMatch()) {
      case 3:
        // The last path segment of a limited collection URI is the row limit.
        input.setLimit(input.getUri().getLastPathSegment());
        return queryCollection(input);
      default:
        return super.query(input);
    }
  }

  @Override
  String getPrimaryTableName() {
    return "tweets";
  }
}
