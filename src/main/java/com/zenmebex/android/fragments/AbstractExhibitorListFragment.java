/*
 * Lists the gathering's exhibitors, optionally narrowed to a feature_id taken from the hosting
 * activity's intent. The loader's query adds each exhibitor's location name and its listable
 * category terms, orders rows by sort_name, and then lets the subclass add more. A shared view
 * binder hides any field whose value is null. sectionManager sees each load and decorates each
 * row, and a click opens ExhibitorActivity with the exhibitor and feature ids.
 */
package com.zenmebex.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.SupportListFragment;
import com.zenmebex.android.activities.ExhibitorActivity;
import com.zenmebex.android.data.ColoredCursorAdapter;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.loaders.SimpleCursorAdapterLoader;
import com.zenmebex.android.data.providers.ExhibitorProvider;
import com.zenmebex.android.widget.SectionManager;
import com.zenmebex.android.widget.WebImageView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractExhibitorListFragment extends SupportListFragment {

  /**
   * Keyed by view id and read by the ColoredCursorAdapter; exhibitor_image has no entry.
   */
  public static final Map<Integer, ColorMap.TextColor> EXHIBITOR_LIST_TEXT_COLORS = new HashMap<>();
  static {
    EXHIBITOR_LIST_TEXT_COLORS.put(R.id.exhibitor_name, ColorMap.TextColor.PRIMARY);
    EXHIBITOR_LIST_TEXT_COLORS.put(R.id.exhibitor_sponsor_level, ColorMap.TextColor.SECONDARY);
    EXHIBITOR_LIST_TEXT_COLORS.put(R.id.exhibitor_location, ColorMap.TextColor.SECONDARY);
    EXHIBITOR_LIST_TEXT_COLORS.put(R.id.exhibitor_terms, ColorMap.TextColor.TERTIARY);
  }

  /**
   * Stays 0 when the intent carries no feature_id; only positive values filter the query.
   */
  long featureId;
  protected int loaderId;
  protected SimpleCursorAdapterLoader listLoader;
  protected SectionManager sectionManager = SectionManager.NULL;

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // Read before the loader is built because prepareQuery uses featureId.
    if (getActivity().getIntent().hasExtra("feature_id")) {
      featureId = getActivity().getIntent().getExtras().getLong("feature_id", 0);
    }

    listLoader = new SimpleCursorAdapterLoader(getActivity(),
        R.layout.exhibitor_list_item,
        ExhibitorProvider.getContentUri(getGathering().getId())) {

      @Override
      protected SimpleCursorAdapter createAdapter(Context context, int layout) {
        String[] displayColumns = new String[] {
            "name",
            "icon_url",
            "sponsor_level_name",
            "location_name",
            "listable_category_terms"
        };
        // Parallel to displayColumns: index i binds that column to this view, so the two orders
        // must match.
        int[] viewIds = new int[] {
            R.id.exhibitor_name,
            R.id.exhibitor_image,
            R.id.exhibitor_sponsor_level,
            R.id.exhibitor_location,
            R.id.exhibitor_terms
        };
        return new ColoredCursorAdapter(getGatheringDesign().getColors(),
            EXHIBITOR_LIST_TEXT_COLORS, context, layout, null, displayColumns, viewIds) {
          @Override
          public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);

            sectionManager.updateView(view, cursor);
          }
        };
      }

      @Override
      protected SimpleCursorAdapter.ViewBinder createViewBinder() {
        // Handles every column and always returns true, so default binding never runs. A null
        // value hides the view. Otherwise the view is made visible again, which matters for
        // recycled rows that an earlier null hid, and gets an image URL or text.
        return (view, cursor, index) -> {
          String value = cursor.getString(index);
          if (value != null) {
            view.setVisibility(View.VISIBLE);
            if (view.getId() == R.id.exhibitor_image) {
              ((WebImageView) view).setImageURL(value, null);
            } else {
              ((TextView) view).setText(value);
            }
          } else {
            view.setVisibility(View.GONE);
          }
          return true;
        };
      }

      @Override
      protected void prepareQuery(Bundle args, List<String> projectionList, List<String> whereClauseList, List<String> selectionArgsList, List<String> orderByList) {
        // listable_category_terms joins the names of terms in listable categories with " | ", in
        // exhibitors_terms rowid order, e.g. "Software | Hardware". GROUP_CONCAT over no rows
        // yields NULL, which the binder hides.
        projectionList.addAll(Arrays.asList(new String[]{
            "exhibitors._id",
            "feature_id",
            "exhibitors.name",
            "icon_url",
            "sponsor_level_name",
            "(SELECT name FROM locations WHERE locations._id = exhibitors.location_id LIMIT 1) AS location_name",
            "(SELECT GROUP_CONCAT(term_name, ' | ') FROM (SELECT terms.name AS term_name FROM exhibitors_terms JOIN terms ON exhibitors_terms.term_id = terms._id JOIN categories ON terms.category_id = categories._id WHERE categories.listable = 1 AND exhibitors_terms.exhibitor_id = exhibitors._id ORDER BY exhibitors_terms.rowid)) AS listable_category_terms"
        }));

        orderByList.add("sort_name");

        // For example, featureId 7 adds "feature_id = ?" with argument "7"; 0 leaves every
        // exhibitor in the list.
        if (featureId > 0) {
          whereClauseList.add("feature_id = ?");
          selectionArgsList.add(String.valueOf(featureId));
        }

        // Called last, so the subclass appends to the base columns, the order and the feature
        // filter.
        AbstractExhibitorListFragment.this.prepareQuery(args, projectionList, whereClauseList, selectionArgsList, orderByList);
      }

      @Override
      public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Section state is updated before the adapter receives the cursor.
        sectionManager.onLoadFinished(cursor);
        super.onLoadFinished(loader, cursor);
      }

    };

    setListAdapter(listLoader.getAdapter());

  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    getListView().setDivider(null);
    getListView().setDividerHeight(0);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    loaderId = generateLoaderId();
    getLoaderManager().initLoader(loaderId, getArguments(), listLoader);
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    Intent intent = new Intent(getActivity(), ExhibitorActivity.class);
    intent.putExtra("exhibitor_id", id);
    // Passes featureId on even when it is 0.
    intent.putExtra("feature_id", featureId);
    AbstractExhibitorListFragment.this.startActivity(intent);
  }

  abstract protected void prepareQuery(Bundle configuration,
      List<String> columns,
      List<String> whereClause,
      List<String> selectionArgs,
      List<String> orderBy);

}
