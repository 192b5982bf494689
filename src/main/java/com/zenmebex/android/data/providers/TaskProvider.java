/*
 * Serves one gathering's tasks, with projection fragments for completion state, due dates and term
 * lists. prepareQuery runs the base preparation and, only when TERM_GROUP_NAME is requested,
 * left-joins tasks_terms and terms. It then groups by task, so each task still gives a single row.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zenmebex.android.data.QueryExecution;

public class TaskProvider extends AbstractProvider {
  public static String AUTHORITY = "org.ncchca.gd.events.TaskProvider";
  public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
  static {
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/tasks", 1);
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/tasks/#", 2);
  }

  public interface Columns extends BaseColumns {
    /**
     * Qualified with the table name because terms, joined for TERM_GROUP_NAME, has its own _id and
     * name columns.
     */
    String _ID = "tasks._id";
    String NAME = "tasks.name";
    /**
     * This one constant expands to two columns, group_name and group_category_id, and depends on
     * the joins that prepareQuery adds.
     */
    String TERM_GROUP_NAME = "group_terms.name AS group_name, group_terms.category_id AS group_category_id";
    String DESCRIPTION = "description";
    /**
     * Gathers each task's terms whose category is displayable and joins their names in link order,
     * e.g. "Red | Blue". A task with no such term gets NULL.
     */
    String CATEGORY_TERMS = "(SELECT GROUP_CONCAT(term_name, ' | ') FROM (SELECT terms.name AS term_name FROM tasks_terms JOIN terms ON tasks_terms.term_id = terms._id JOIN categories ON terms.category_id = categories._id WHERE categories.displayable = 1 AND tasks_terms.task_id = tasks._id ORDER BY tasks_terms.rowid)) AS category_terms";
    /**
     * Same as CATEGORY_TERMS, but keeps only terms from listable categories.
     */
    String CATEGORY_LIST_TERMS = "(SELECT GROUP_CONCAT(term_name, ' | ') FROM (SELECT terms.name AS term_name FROM tasks_terms JOIN terms ON tasks_terms.term_id = terms._id JOIN categories ON terms.category_id = categories._id WHERE categories.listable = 1 AND tasks_terms.task_id = tasks._id ORDER BY tasks_terms.rowid)) AS listable_category_terms";
    String DUE_AT = "due_at";
    String SORT_DUE_AT = "sort_due_at";
    String SORT_NAME = "sort_name";
    /**
     * Yields 1 when a completed_tasks row with no removed_at exists for the task, and NULL
     * otherwise.
     */
    String COMPLETE = "(SELECT 1 FROM completed_tasks ct WHERE ct.task_id = tasks._id AND ct.removed_at IS NULL) AS complete";
  }

  public static Uri getContentUri(long gatheringId) {
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/tasks");
  }

  public static Uri getContentUri(long gatheringId, long taskId) {
    return ContentUris.withAppendedId(getContentUri(gatheringId), taskId);
  }

  @Override
  UriMatcher getUriMatcher() {
    return URI_MATCHER;
  }

  @Override
  void prepareQuery(QueryExecution execution) {
    super.prepareQuery(execution);
    if(execution.isProjecting(Columns.TERM_GROUP_NAME)) {
      // The left joins keep tasks that have no terms. When a task has several terms, the grouping
      // leaves one row per task, and SQLite takes group_name from one of the joined rows.
      execution
          .appendLeftOuterJoin("tasks_terms", "et", "tasks._id = et.task_id")
          .appendLeftOuterJoin("terms", "group_terms", "et.term_id = group_terms._id")
          .setGroupBy("tasks._id");
    }
  }

  @Override
  String getPrimaryTableName() {
    return "tasks";
  }
}
