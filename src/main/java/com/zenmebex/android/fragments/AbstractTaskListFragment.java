/*
 * Shows a gathering's tasks as a list with a check button per row that marks a task complete or
 * not complete. onCreate builds an accent color filter and two drawables once and shares them with
 * every row through the loader's adapter and view binder. The loader selects name, due date,
 * joined listable terms and a completion flag, sorts by sort_name, then calls the abstract
 * prepareQuery so subclasses can add to the query. onActivityCreated starts the loader, and
 * tapping a row opens TaskActivity for that task.
 */
package com.zenmebex.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.SupportListFragment;
import com.zenmebex.android.activities.TaskActivity;
import com.zenmebex.android.data.ColoredCursorAdapter;
import com.zenmebex.android.data.ToggleTaskComplete;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.loaders.SimpleCursorAdapterLoader;
import com.zenmebex.android.data.providers.TaskProvider;
import com.zenmebex.android.widget.SectionManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the news and video lists, this one reads no feature id and adds no feature filter.
 */
public abstract class AbstractTaskListFragment extends SupportListFragment {
  protected SimpleCursorAdapterLoader listLoader;
  protected int loaderId;
  protected SectionManager sectionManager = SectionManager.NULL;

  public static final Map<Integer, ColorMap.TextColor> TASK_LIST_TEXT_COLORS = new HashMap<>();

  static {
    TASK_LIST_TEXT_COLORS.put(R.id.task_name, ColorMap.TextColor.PRIMARY);
    TASK_LIST_TEXT_COLORS.put(R.id.task_due_date, ColorMap.TextColor.SECONDARY);
    TASK_LIST_TEXT_COLORS.put(R.id.task_terms, ColorMap.TextColor.TERTIARY);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Read once in onCreate; every row shares this color map, the filter and both drawables below.
    final ColorMap    colors             = getGatheringDesign().getColors();
    // SRC_ATOP tints the drawable's shape with the gathering's "action" color while keeping its
    // transparency.
    final PorterDuffColorFilter  accentFilter = new PorterDuffColorFilter(colors.getColor("action"), PorterDuff.Mode.SRC_ATOP);
    final Drawable    transparentDrawable = getActivity().getResources().getDrawable(R.drawable.transparent, null);
    final Drawable    checkDrawable       = getResources().getDrawable(R.drawable.check_vector, null);

    // The check icon is tinted only when the resource loads; the binder still uses it for checked
    // rows.
    if(checkDrawable != null)
      checkDrawable.setColorFilter(accentFilter);

    listLoader = new SimpleCursorAdapterLoader(getActivity(), R.layout.task_list_item, TaskProvider.getContentUri(getGathering().getId())) {

      @Override
      protected SimpleCursorAdapter createAdapter(Context context, int layoutId) {
        // Each column binds to the view at the same position: name to task_name, due_at to
        // task_due_date, listable_category_terms to task_terms, and complete to toggle_check.
        final String[] fromColumns = new String[]{"name", "due_at", "listable_category_terms", "complete"};
        final int[] toViews = new int[]{R.id.task_name, R.id.task_due_date, R.id.task_terms, R.id.toggle_check};
        return new ColoredCursorAdapter(colors, TASK_LIST_TEXT_COLORS, context, layoutId, null, fromColumns, toViews) {
          @Override
          public void bindView(final View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);
            // Runs after the standard column binding, so the section manager sees a fully bound
            // row.
            sectionManager.updateView(view, cursor);
          }
        };
      }

      @Override
      protected SimpleCursorAdapter.ViewBinder createViewBinder() {
        return new SimpleCursorAdapter.ViewBinder() {
          @Override
          public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
            int viewId = view.getId();
            // The check button takes the complete column: it is 1 when the task has a
            // completed_tasks row with no removed_at, and NULL otherwise, so the button is
            // selected only for complete tasks.
            if(viewId == R.id.toggle_check) {
              final long taskId  = cursor.getLong(cursor.getColumnIndex("_id"));
              final ImageButton checkButton = (ImageButton) view;
              final int         isChecked   = cursor.getInt(columnIndex);

              checkButton.getBackground().setColorFilter(accentFilter);
              checkButton.setSelected(isChecked > 0);
              // Non-selected buttons get the transparent drawable, leaving only the tinted
              // background.
              checkButton.setImageDrawable(checkButton.isSelected() ? checkDrawable : transparentDrawable);
              // A new listener is set on every bind, capturing this row's taskId, so a recycled
              // button always acts on the task it now shows.
              checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  ToggleTaskComplete command = new ToggleTaskComplete(getGDApplication(), taskId);
                  command.execute();
                }
              });

              // Returning true tells SimpleCursorAdapter the view is bound, so it skips its
              // default handling.
              return true;
            }

            // This will make the views disappear if the text is null.
            String value = cursor.getString(columnIndex);
            // Covers the text columns; a null or empty due date or term list hides its view, and
            // true again skips the default binding.
            if (!TextUtils.isEmpty(cursor.getString(columnIndex))) {
              view.setVisibility(View.VISIBLE);
              ((TextView) view).setText(value);
            } else {
              view.setVisibility(View.GONE);
            }
            return true;
          }
        };
      }

      @Override
      protected void prepareQuery(Bundle args, List<String> columns, List<String> selections, List<String> selectionArgs, List<String> sorts) {
        // Sorts on sort_name, which is not among the selected columns.
        sorts.add("sort_name");
        columns.addAll(Arrays.asList(new String[]{
            "tasks._id",
            "tasks.name",
            "due_at",
            "(SELECT GROUP_CONCAT(term_name, ' | ') FROM (SELECT terms.name AS term_name FROM tasks_terms JOIN " +
                "terms ON tasks_terms.term_id = terms._id JOIN categories ON " +
                "terms.category_id = categories._id WHERE categories.listable = 1 AND " +
                "tasks_terms.task_id = tasks._id ORDER BY tasks_terms.rowid)) AS " +
                "listable_category_terms",
            "(SELECT 1 FROM completed_tasks ct WHERE ct.task_id = tasks._id "  +
                "AND ct.removed_at IS NULL) AS complete",
        }));

        // Subclass hook runs last and sees the base columns and sort already in place.
        AbstractTaskListFragment.this.prepareQuery(args, columns, selections, selectionArgs, sorts);
      }

      @Override
      public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Section state is updated from the new cursor before the superclass handling runs.
        sectionManager.onLoadFinished(data);

        super.onLoadFinished(loader, data);
      }
    };

    setListAdapter(listLoader.getAdapter());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Remove list dividers
    getListView().setDivider(null);
    getListView().setDividerHeight(0);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // listLoader already exists from onCreate when the loader is started here.
    loaderId = generateLoaderId();
    getLoaderManager().initLoader(loaderId, getArguments(), listLoader);
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    // The clicked row's id is the task _id from tasks._id and goes to TaskActivity as task_id.
    Intent intent = new Intent(getActivity(), TaskActivity.class);
    intent.putExtra("task_id", id);
    startActivity(intent);
  }

  protected abstract void prepareQuery(Bundle args, List<String> columns, List<String> selections, List<String> selectionArgs, List<String> sorts);

}
