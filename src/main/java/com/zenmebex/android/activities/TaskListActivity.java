/*
 * Task list screen whose tabs come from the group configurations of the tasks feature. queryTabs
 * builds one cursor per supported group and merges them, so every row has tab_identifier,
 * tab_label and source. A category group becomes a provider query giving one tab per groupable
 * category, and any other group becomes a one-row MatrixCursor. getTabFragment maps a row back to
 * its GroupConfiguration and passes it to PagedTaskListFragment. That fragment's prepareQuery
 * turns the configuration into extra projection, selection and sort clauses.
 */
package com.zenmebex.android.activities;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.GroupConfiguration;
import com.zenmebex.android.data.configuration.TasksFeature;
import com.zenmebex.android.data.providers.CategoryProvider;
import com.zenmebex.android.fragments.AbstractTaskListFragment;
import com.zenmebex.android.fragments.SearchableTaskListFragment;
import com.zenmebex.android.widget.SectionManager;

import java.util.ArrayList;
import java.util.List;

public class TaskListActivity extends SearchableFilterableTabBarActivity<SearchableTaskListFragment> {
  public TaskListActivity () {
    super("tasks", "task", R.menu.tasks_menu, true);
  } //TaskListActivity

  @Override
  Fragment getTabFragment(String tabIdentifier, String label, Cursor cursor) {
    // Room for two arguments: group_configuration and, for category tabs, category_id.
    Fragment fragment = new PagedTaskListFragment();
    Bundle args = new Bundle(2);
    TasksFeature tasksFeature = getFeature(TasksFeature.class);
    // Tab identifiers of fixed groups match a group directly. Category rows carry a category _id
    // instead, so the lookup misses and falls back to the row's source.
    GroupConfiguration groupConfiguration = tasksFeature.getGroups().get(tabIdentifier);
    if (groupConfiguration == null) {
      // Column 2 is source in both cursor shapes, and column 0 is the category _id. For example,
      // the row (7, "Errands", "categories") yields the "categories" group and category_id 7.
      String source = cursor.getString(2);
      groupConfiguration = tasksFeature.getGroups().get(source);
      if (source.equals("categories")) {
        args.putLong("category_id", cursor.getLong(0));
      }
    }
    args.putParcelable("group_configuration", groupConfiguration);
    fragment.setArguments(args);
    return fragment;
  } //getTabFragment

  @Override
  protected SearchableTaskListFragment getSearchFragment() {
    return new SearchableTaskListFragment();
  } //getSearchFragment

  /**
   * Only groups named name, due_at or pending, or groups whose source is categories, get tabs;
   * queryTabs skips the rest.
   */
  boolean isSupportedGrouping(GroupConfiguration groupConfiguration) {
    String name = groupConfiguration.getName();
    String source = groupConfiguration.getSource();

    return (
        "name".equals(name) || "due_at".equals(name) || "pending".equals(name) || "categories".equals(source));
  }

  @Override
  Cursor queryTabs() {
    TasksFeature feature = getFeature(TasksFeature.class);
    // The capacity counts every group, including those skipped below.
    List<Cursor> cursors = new ArrayList<>(feature.getGroups().size());

    for (GroupConfiguration groupConfig: feature.getGroups()) {
      if (!isSupportedGrouping(groupConfig)) continue;

      if (groupConfig.isCategories()) {
        Cursor cursor = getContentResolver().query(
            CategoryProvider.getContentUri(getActiveGathering().getId()),
            new String[] {
                "_id AS tab_identifier",
                "name AS tab_label",
                "'categories' AS source"
            },
            "resource_types LIKE ? AND groupable = 1",
            new String[] { String.format("%%%s%%", filterResourceType) },
            null);
        cursors.add(cursor);
      } else {
        // The column names match the aliases of the category query, so MergeCursor rows have one
        // shape.
        MatrixCursor cursor = new MatrixCursor(new String[]{ "tab_identifier", "tab_label", "source" });
        cursor.addRow(new Object[]{ groupConfig.getIdentifier(), groupConfig.getLabel(), groupConfig.getSource() });
        cursors.add(cursor);
      } //if..else
    }

    // With no supported groups the merged cursor has no rows, and the adapter shows the
    // placeholder page.
    return new MergeCursor(cursors.toArray(new Cursor[cursors.size()]));
  } //queryTabs

  public static class PagedTaskListFragment extends AbstractTaskListFragment {

    @Override
    protected void prepareQuery(Bundle args, List<String> projections, List<String> selections, List<String> selectionArgs, List<String> sortOrders) {
      GroupConfiguration groupConfiguration = args.getParcelable("group_configuration");
      // Without a group configuration the query is left unchanged.
      if (groupConfiguration == null) return;

      if (groupConfiguration.isCategories()) {
        // Category tabs get sections keyed by the group_name column added below.
        sectionManager = SectionManager.createSectionManager(groupConfiguration.getType(), "group_name");

        projections.add("group_terms.name AS group_name, group_terms.category_id AS group_category_id");
        // The category id is concatenated into the SQL; Bundle.getLong gives 0 when "category_id"
        // is absent.
        selections.add("group_category_id = " + args.getLong("category_id"));
        // Index 0 puts these sort keys ahead of any already in the list.
        sortOrders.add(0, "group_terms.position, group_terms.name");
      } else {
        sectionManager = SectionManager.NULL;
        if ("due_at".equals(groupConfiguration.getName())) {
          // The CASE value is 1 for tasks without a due date, so those sort after all dated tasks.
          sortOrders.add(0, "CASE WHEN due_at IS NULL THEN 1 ELSE 0 END, sort_due_at ASC");
        } else if ("pending".equals(groupConfiguration.getName())) {
          // Pending tasks are those with no completion row whose removed_at is NULL. A group named
          // "name" adds no clauses at all.
          selections.add("tasks._id NOT IN (SELECT completed_tasks.task_id FROM completed_tasks WHERE completed_tasks.removed_at IS NULL)");
          sortOrders.add(0, "CASE WHEN due_at IS NULL THEN 1 ELSE 0 END, sort_due_at ASC");
        }
      } //if..else
    } //prepareQuery

  } //PagedTaskListFragment
} //TaskListActivity
