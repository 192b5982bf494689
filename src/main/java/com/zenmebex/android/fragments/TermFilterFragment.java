/*
 * Lets the user pick filter terms, grouped by category, for the resource type in the activity's
 * intent, starting from the selections in the intent's "selected_terms" extra. One flat query of
 * filterable terms is split in onLoadFinished into two parts: a category cursor for the outer
 * list, and one in-memory terms cursor per category. Each category row shows its terms cursor in
 * its own nested checked list. Ticking or unticking a term updates TermFilter's map from category
 * id to term ids, which callers read through getFilterValues. A content observer, registered from
 * onStart to onStop, reruns the query whenever the terms data changes.
 */
package com.zenmebex.android.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.ResourceCursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenmebex.android.Application;
import com.zenmebex.android.R;
import com.zenmebex.android.SupportListFragment;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.TermProvider;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.widget.StaticListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TermFilterFragment extends SupportListFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
  static final String[] CATEGORY_COLUMN_NAMES = new String[]{"_id", "name"};
  static final String[] TERM_COLUMN_NAMES = new String[]{"_id", "name", "category_id"};

  /* category id to its terms cursor */
  @SuppressLint("UseSparseArrays")
  Map<Long, MatrixCursor> categoryTermsCursors;

  CategoryListAdapter listViewAdapter;
  ContentObserver contentObserver;
  int loaderId;
  /**
   * Null until the first load finishes, so getFilterValues works only after that.
   */
  TermFilter termFilter;


  /*
    Lifecycle Methods
  */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    listViewAdapter = new CategoryListAdapter();
    setListAdapter(listViewAdapter);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.term_filter_fragment, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    loaderId = generateLoaderId();
    // The intent extras, not the fragment arguments, carry the resource_types value that
    // onCreateLoader reads.
    getLoaderManager().initLoader(loaderId, getActivity().getIntent().getExtras(), this);
  }

  @Override
  protected Gathering getGathering()
  {
    // Resolves the gathering through the application's active gathering.
    return ((Application)getActivity().getApplication()).getActiveGathering();
  }

  @Override
  public void onStart()
  {
    // Created anew on each start; the Handler binds onChange to the thread running onStart, and
    // each change reloads with the same intent extras.
    contentObserver = new ContentObserver(new Handler())
    {
      @Override
      public void onChange(boolean selfChange)
      {
        getLoaderManager().restartLoader(loaderId, getActivity().getIntent().getExtras(), TermFilterFragment.this);
      }
    };
    // Because notifyForDescendants is false, only changes notified for exactly this gathering's
    // terms URI cause a reload.
    getActivity().getContentResolver().registerContentObserver(TermProvider.getContentUri(getGathering().getId()), false, contentObserver);
    super.onStart();
  }

  @Override
  public void onStop()
  {
    // Pairs with the registration in onStart, so no reload is requested while the fragment is
    // stopped.
    getActivity().getContentResolver().unregisterContentObserver(contentObserver);
    super.onStop();
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args)
  {
    String[] fields = {
        "terms._id",
        "terms.name",
        "categories._id AS category_id",
        "categories.name AS category_name",
        "categories.position AS category_position",
        "resource_types",
    };

    // The value is wrapped in % signs so that LIKE finds it anywhere in the stored text; for
    // example, "video" becomes "%video%", which matches any resource_types value containing video.
    String[] whereParams = {String.format("%%%s%%", args.getString("resource_types"))};
    return new CursorLoader(getActivity(), TermProvider.getContentUri(getGathering().getId()), fields,
            "resource_types LIKE ? AND filterable = 1", whereParams, "category_position, category_name");
  }

  @Override
  @SuppressLint("UseSparseArrays")
  public void onLoadFinished(Loader<Cursor> loader, Cursor c)
  {
    // Sized by the number of term rows, which is never smaller than the number of categories.
    categoryTermsCursors = new HashMap<>(c.getCount());
    @SuppressWarnings("unchecked") HashMap<Long,List<Long>> termSelections = (HashMap<Long,List<Long>>) getActivity().getIntent().getSerializableExtra("selected_terms");
    // A new TermFilter is built on every load from the intent's selected_terms map, or from an
    // empty map when that extra is absent.
    termFilter = new TermFilter(termSelections);
    MatrixCursor categoryCursor = new MatrixCursor(CATEGORY_COLUMN_NAMES);
    // columns: 0 term id, 1 term name, 2 category id, 3 category name
    c.moveToPosition(-1);
    // Each term row is added to its category's cursor, and a category row is added only the first
    // time its id appears. For example, rows (5, Beginner, 1, Level), (6, Advanced, 1, Level) and
    // (9, Talk, 2, Format) give category rows 1 and 2, with terms 5 and 6 under 1 and term 9 under
    // 2.
    while (c.moveToNext()) {
      long categoryId = c.getLong(2);
      long termId = c.getLong(0);
      MatrixCursor termsCursor = categoryTermsCursors.get(categoryId);

      if (termsCursor == null) {
        categoryCursor.addRow(new Object[]{categoryId, c.getString(3)});
        termsCursor = new MatrixCursor(TERM_COLUMN_NAMES);
        categoryTermsCursors.put(categoryId, termsCursor);
      }
      termsCursor.addRow(new Object[]{termId, c.getString(1), categoryId});
    }
    // Swapping rebinds the category rows, which read categoryTermsCursors and termFilter as built
    // above.
    listViewAdapter.swapCursor(categoryCursor);
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader)
  {
    listViewAdapter.swapCursor(null);
  }

  public HashMap<Long,List<Long>> getFilterValues()
  {
    // Returns TermFilter's live map, so later clicks keep changing what the caller holds.
    return termFilter.getCategoryTermSelections();
  }

  class CategoryListAdapter extends ResourceCursorAdapter
  {
    public CategoryListAdapter()
    {
      super(getActivity(), R.layout.term_filter_list_item, null, 0);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
      int p = cursor.getPosition();
      CursorHelper helper = new CursorHelper(cursor);
      CategoryViewHolder viewHolder;

      // A holder is created only the first time a row view is bound; recycled views reuse it along
      // with its nested adapter.
      if (view.getTag() == null) {
        viewHolder = new CategoryViewHolder(context, view);
        view.setTag(viewHolder);
      } else {
        viewHolder = (CategoryViewHolder) view.getTag();
      }

      viewHolder.labelView.setText(helper.getString("name"));
      long categoryId = helper.getLong("_id");
      // The nested list gets this category's terms cursor before setSelection walks that adapter's
      // rows.
      viewHolder.swapCursor(categoryTermsCursors.get(categoryId));

      viewHolder.setSelection(termFilter.getSelectedTermIds(categoryId));
      // The listener is replaced on every bind. The category id is read from the clicked term's
      // own row, and the view's checked state at click time decides whether the term is added or
      // removed.
      viewHolder.listView.setOnItemClickListener((parent, termView, position, id) -> {
        AppCompatCheckedTextView checkedTextView = (AppCompatCheckedTextView) termView;
        CursorHelper cursorHelper = new CursorHelper((Cursor) parent.getItemAtPosition(position));
        if (checkedTextView.isChecked()) {
          termFilter.onTermSelected(cursorHelper.getLong("category_id"), id);
        } else {
          termFilter.onTermRemoved(cursorHelper.getLong("category_id"), id);
        }
      });
    }
  }


  static class CategoryViewHolder
  {
    StaticListView listView;
    TextView labelView;

    public CategoryViewHolder(Context context, View view)
    {
      labelView = (TextView) view.findViewById(R.id.category_name);
      listView = (StaticListView) view.findViewById(android.R.id.list);
      String[] fromCols = new String[]{"name"};
      int[] toViewIds = new int[]{android.R.id.text1};

      // The nested adapter starts with no cursor and maps each term's name to text1.
      listView.setAdapter(new SimpleCursorAdapter(context, R.layout.filter_list_item_multiple_choice, null, fromCols, toViewIds, 0));
    }

    public void swapCursor(Cursor c)
    {
      SimpleCursorAdapter adapter = (SimpleCursorAdapter) listView.getAdapter();
      adapter.swapCursor(c);
    }

    public void setSelection(List<Long> selectedterms)
    {
      ListAdapter adapter = listView.getAdapter();
      for (int i = 0; i < adapter.getCount(); i++) {
        // getItemId gives the term's _id, which is boxed for contains, so a row is checked exactly
        // when its id is in the category's selected list; an empty list leaves every row
        // unchecked.
        listView.setItemChecked(i, selectedterms.contains(adapter.getItemId(i)));
      }
    }
  }



  @SuppressLint("UseSparseArrays")
  class TermFilter
  {
    final HashMap<Long, List<Long>> categoryTermSelections;
    TermFilter(HashMap<Long, List<Long>> mCategoryTermSelections)
    {
      // A null map, as when the intent carries no selections, is replaced by an empty one;
      // otherwise the given map itself is kept and edited in place.
      if (mCategoryTermSelections != null) {
        categoryTermSelections = mCategoryTermSelections;
      } else {
        categoryTermSelections = new HashMap<>();
      }
    }

    public HashMap<Long, List<Long>> getCategoryTermSelections()
    {
      return categoryTermSelections;
    }


    public List<Long> getSelectedTermIds(Long categoryId)
    {
      List<Long> list = categoryTermSelections.get(categoryId);
      // An unknown category yields an immutable empty list, which callers only read.
      return list == null ? Collections.<Long>emptyList() : list;
    }

    public void onTermSelected(long categoryId, long termId)
    {
      // No duplicate check is made, so selecting a term twice stores its id twice.
      getTermList(categoryId).add(termId);
    }

    public void onTermRemoved(long categoryId, long termId)
    {
      // A long argument matches no remove(int), so the id is boxed and remove(Object) drops the
      // first equal entry by value. If getTermList has just made an empty list for an unknown
      // category, the next check removes it, so no category is left in the map with an empty list.
      getTermList(categoryId).remove(termId);
      if (getTermList(categoryId).isEmpty()) {
        categoryTermSelections.remove(categoryId);
      }
    }

    private List<Long> getTermList(Long categoryId)
    {
      List<Long> termSelections = categoryTermSelections.get(categoryId);
      // Creates and stores a mutable list on first use, so the caller's additions land in the map.
      if (termSelections == null) {
        termSelections = new ArrayList<>();
        categoryTermSelections.put(categoryId, termSelections);
      }
      return termSelections;
    }
  }
}
