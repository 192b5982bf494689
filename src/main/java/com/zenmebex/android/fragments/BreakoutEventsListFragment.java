/*
 * Shows the breakout sessions that belong to one parent event as a list with a fixed "Sessions"
 * header, colored by the active gathering's design. An EventListLoader subclass filters rows by
 * container_id, orders them by position and controls how each row is bound. onCreateView runs
 * first and creates listView, which onActivityCreated then wires to the loader's adapter before
 * starting the load.
 */
package com.zenmebex.android.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenmebex.android.Fragment;
import com.zenmebex.android.R;
import com.zenmebex.android.data.loaders.EventListLoader;
import com.zenmebex.android.data.providers.EventProvider;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.StaticHeaderListView;

import java.util.List;

public class BreakoutEventsListFragment extends Fragment implements StaticHeaderListView.OnListItemClickListener {
  StaticHeaderListView listView;
  EventListLoader listLoader;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The loader queries the event provider of the active gathering; its three overrides change
    // how rows are bound, which rows are selected and when the list is visible.
    listLoader = new EventListLoader(getActivity(), EventProvider.getContentUri(getActiveGathering().getId())) {
      @Override
      protected SimpleCursorAdapter createAdapter(Context context, int eventListItemLayout) {
        return new StaticHeaderListView.SimpleCursorAdapter(context, eventListItemLayout, null, EVENT_DISPLAY_COLUMNS, EVENT_VIEW_IDS) {
          @Override
          public void bindView(View view, Context context, Cursor cursor) {
            // Text colors are applied before the base binding fills in the row's values.
            UI.setTextColors(getGatheringDesign().getColors(), view, EVENT_LIST_TEXT_COLORS);
            super.bindView(view, context, cursor);

            CursorHelper event = new CursorHelper(cursor);
            boolean timeApproximated = event.getBoolean("approximated");
            // Approximated times are hidden completely, because GONE also removes the space the
            // time field would take.
            view.findViewById(R.id.event_time).setVisibility(timeApproximated ? View.GONE : View.VISIBLE);
          }
        };
      }

      @Override
      protected void prepareQuery(Bundle args, List<String> projection, List<String> selection, List<String> selectionArgs, List<String> sortOrder) {
        super.prepareQuery(args, projection, selection, selectionArgs, sortOrder);

        selection.add("container_id = ?");
        // The filter value comes from the "container_id" argument, which onActivityCreated copies
        // from the activity's "event_id" extra.
        selectionArgs.add(String.valueOf(args.getLong("container_id")));

        // Adding at index 0 puts "position ASC" before any sort terms the base class added, so it
        // is the primary ordering.
        sortOrder.add(0, "position ASC");
      }

      @Override
      public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // An empty result hides the whole list, header included.
        listView.setVisibility(data.getCount() > 0 ? View.VISIBLE : View.GONE);
        super.onLoadFinished(loader, data);
      }
    };

    listView.setAdapter(listLoader.getAdapter());
    listView.setHeaderAndBorder("Sessions", getGatheringDesign().getColors());
    UI.addInsetStyleWithBorder(listView, getGatheringDesign().getColors(), 1);

    Bundle args = new Bundle();
    args.putLong("container_id", getActivity().getIntent().getExtras().getLong("event_id"));

    getLoaderManager().initLoader(generateLoaderId(), args, listLoader);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View fragmentView = inflater.inflate(R.layout.breakout_events_fragment, container, false);

    listView = (StaticHeaderListView) fragmentView.findViewById(android.R.id.list);
    listView.setOnItemClickListener(this);

    return fragmentView;
  }

  @Override
  public void onListItemClick(StaticHeaderListView parent, View view, int position, long id) {
    // The row id of the clicked item is handed to the loader, which handles the click.
    listLoader.onEventClicked(id);
  }
}
