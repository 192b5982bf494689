/*
 * Serves one gathering's terms and joins categories only when the query needs category data. Its
 * prepareQuery does not call the base version, so the FROM clause and optional join set here are
 * the whole preparation. Every change also notifies the attendee, member, event and exhibitor
 * collections of the same gathering.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zenmebex.android.data.QueryExecution;

public class TermProvider extends AbstractProvider {
  public static String AUTHORITY = "org.ncchca.gd.events.TermProvider";
  private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
  static {
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/terms", 1);
  }

  public interface Columns extends BaseColumns {
    String _ID = "terms._id";
    String NAME = "terms.name";

    String CATEGORY_ID = "categories._id AS category_id";
    String CATEGORY_NAME = "categories.name AS category_name";
    String CATEGORY_POSITION = "categories.position AS category_position";
    String CATEGORY_RESOURCE_TYPES = "resource_types";

    /**
     * Aggregate column that counts the matched rows.
     */
    String _COUNT = "COUNT(*) AS _count";
  }

  public static Uri getContentUri(long gatheringId) {
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/terms");
  }

  @Override
  UriMatcher getUriMatcher() {
    return URI_MATCHER;
  }

  @Override
  void prepareQuery(QueryExecution execution) {
    execution.appendFrom(getPrimaryTableName());

    // The categories join is added when the category name, id or position is projected, or when
    // the selection mentions resource_types. Because it is an inner join, terms without a matching
    // category drop out of such queries.
    if (execution.isProjecting(Columns.CATEGORY_NAME, Columns.CATEGORY_ID)
        || execution.isProjecting(Columns.CATEGORY_POSITION, Columns.CATEGORY_POSITION)
        || execution.isSelecting(Columns.CATEGORY_RESOURCE_TYPES)) {
      execution.appendJoin("categories", getPrimaryTableName() + ".category_id = categories._id");
    }
  }

  @Override
  void notifyChange(int match, Uri uri) {
    super.notifyChange(match, uri);
    long gatheringId = getGatheringId(uri);
    // Observers of these four collections of the same gathering reload after any term write.
    getContentResolver().notifyChange(AttendeeProvider.getContentUri(gatheringId), null);
    getContentResolver().notifyChange(MemberProvider.getContentUri(gatheringId), null);
    getContentResolver().notifyChange(EventProvider.getContentUri(gatheringId), null);
    getContentResolver().notifyChange(ExhibitorProvider.getContentUri(gatheringId), null);
  }

  @Override
  String getPrimaryTableName() {
    return "terms";
  }
}
