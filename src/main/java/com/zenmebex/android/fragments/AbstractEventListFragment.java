/*
 * Base list of the gathering's events, backed by an EventListLoader on getContentUri. The adapter
 * created in onCreate hides each row's time when it is approximated and lets sectionManager
 * decorate each row. The query is built in three steps: the loader's default columns, then the
 * approximated column, then the subclass's prepareQuery. Clicks are forwarded to
 * listLoader.onEventClicked.
 */
package com.zenmebex.android.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;

import com.zenmebex.android.R;
import com.zenmebex.android.SupportListFragment;
import com.zenmebex.android.data.ColoredCursorAdapter;
import com.zenmebex.android.data.loaders.EventListLoader;
import com.zenmebex.android.data.providers.EventProvider;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.widget.SectionManager;

import java.util.List;

public abstract class AbstractEventListFragment extends SupportListFragment {

  protected int loaderId;
  protected EventListLoader listLoader;
  /**
   * Starts as SectionManager.NULL so bindView and onLoadFinished can call it without a null check;
   * subclasses may assign their own.
   */
  protected SectionManager sectionManager = SectionManager.NULL;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    listLoader = new EventListLoader(getActivity(), getContentUri()) {
      @Override
      protected SimpleCursorAdapter createAdapter(Context context, int layout) {
        return new ColoredCursorAdapter(getGatheringDesign().getColors(),
            EVENT_LIST_TEXT_COLORS,
            context,
            layout,
            null,
            EVENT_DISPLAY_COLUMNS,
            EVENT_VIEW_IDS) {
          @Override
          public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);
            CursorHelper cursorHelper = new CursorHelper(cursor);
            // Reads the approximated column added in prepareQuery; rows whose time is approximated
            // hide event_time.
            view.findViewById(R.id.event_time).setVisibility(cursorHelper.getBoolean("approximated") ? View.GONE : View.VISIBLE);
            sectionManager.updateView(view, cursor);
          }
        };
      }

      @Override
      protected void prepareQuery(Bundle configuration,
          List<String> columns,
          List<String> whereClause,
          List<String> selectionArgs,
          List<String> orderBy) {
        super.prepareQuery(configuration, columns, whereClause, selectionArgs, orderBy);
        // Added after the loader's own columns and before the subclass's, so bindView can always
        // read it.
        columns.add("approximated");
        AbstractEventListFragment.this.prepareQuery(configuration, columns, whereClause, selectionArgs, orderBy);
      }

      @Override
      public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // sectionManager sees the cursor before super hands it to the adapter, so section state is
        // ready when rows bind.
        sectionManager.onLoadFinished(cursor);
        super.onLoadFinished(loader, cursor);
      }
    };
    // The adapter is attached here with no cursor; the loader supplies one when loading finishes.
    setListAdapter(listLoader.getAdapter());
  }

  /**
   * Called from onCreate, so overrides must work as soon as the gathering is available there.
   */
  protected Uri getContentUri() {
    return EventProvider.getContentUri(getGathering().getId());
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
    // id is the clicked row's adapter id, which the loader resolves.
    listLoader.onEventClicked(id);
  }

  protected abstract void prepareQuery(Bundle configuration,
      List<String> columns,
      List<String> whereClause,
      List<String> selectionArgs,
      List<String> orderBy);
}
