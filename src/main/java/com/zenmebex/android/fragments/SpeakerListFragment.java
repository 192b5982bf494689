/*
 * Shows a searchable list of a gathering's speakers, grouped into sections by the group_name
 * column. onCreate builds a SpeakerListLoader subclass. Its adapter colours each row, binds it and
 * lets the section manager update the row's header, and its query puts featured speakers first.
 * The loader is started in onActivityCreated under a generated id, and each search restarts that
 * same id. Every cursor that arrives reaches the section manager before the base loader handles
 * it.
 */
package com.zenmebex.android.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;

import com.zenmebex.android.SupportListFragment;
import com.zenmebex.android.action_providers.ISearchActionObserver;
import com.zenmebex.android.data.loaders.SpeakerListLoader;
import com.zenmebex.android.data.providers.SpeakerProvider;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.SectionManager;
import com.zenmebex.android.widget.StaticHeaderListView;
import com.zenmebex.android.widget.ValueSectionManager;

import java.util.List;

public class SpeakerListFragment extends SupportListFragment implements ISearchActionObserver
{
  protected SpeakerListLoader listLoader;
  int loaderId;

  /**
   * Fed each new cursor in the loader's onLoadFinished and asked about each row in bindView, so
   * both work from the same section state.
   */
  protected SectionManager sectionManager = new ValueSectionManager("group_name");

  /*
    Lifecycle Methods
   */

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    listLoader = new SpeakerListLoader(getActivity(), getGathering(), SpeakerProvider.getContentUri(getGathering().getId()))
    {
      @Override
      protected SimpleCursorAdapter createAdapter(Context context, int resId)
      {
        // The adapter starts with a null cursor, so the list stays empty until the loader delivers
        // data.
        return new StaticHeaderListView.SimpleCursorAdapter(context, resId, null, SPEAKER_DISPLAY_COLUMNS, SPEAKER_VIEW_IDS, 0)
        {
          @Override
          public void bindView(View view, Context context, Cursor cursor)
          {
            // Colours are applied before super.bindView fills the text, and the section header is
            // updated afterwards from the same cursor position.
            UI.setTextColors(SpeakerListFragment.this.getGatheringDesign().getColors(), view, SpeakerListLoader.SPEAKER_LIST_TEXT_COLORS);
            super.bindView(view, context, cursor);
            SpeakerListFragment.this.sectionManager.updateView(view, cursor);
          }
        };
      }

      @Override
      protected void prepareQuery(Bundle args, List<String> columns, List<String> where, List<String> whereArgs, List<String> sortOrder)
      {
        // speakers without a featured_position default to 'a'
        // so that they are sorted after the featured speakers
        sortOrder.add("COALESCE(featured_position,'a'), sort_name ASC");

        super.prepareQuery(args, columns, where, whereArgs, sortOrder);
      }

      @Override
      public void onLoadFinished(Loader<Cursor> loader, Cursor c)
      {
        // The section manager sees the new cursor before the super call passes it on.
        SpeakerListFragment.this.sectionManager.onLoadFinished(c);
        super.onLoadFinished(loader, c);
      }
    };

    setListAdapter(listLoader.getAdapter());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Clearing both the divider and its height leaves rows directly adjacent, with no separator
    // line.
    getListView().setDivider(null);
    getListView().setDividerHeight(0);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

    // The id is kept so that onSearch restarts this same loader instead of starting a second one.
    loaderId = generateLoaderId();
    getLoaderManager().initLoader(loaderId, getArguments(), listLoader);
  }

  /*
    List item clicks
   */

  @Override
  public void onListItemClick(ListView l, View v, int position, long id)
  {
    // The id comes from the cursor's _id column for the clicked row.
    listLoader.onSpeakerClicked(id);
  }

  /*
    ISearchActionObserver
   */
  @Override
  public void onSearch(String query)
  {
    // The restart bundle holds only the query, so the fragment's own arguments are not passed
    // along on a search.
    Bundle args = new Bundle(1);
    args.putString("query", query);
    getLoaderManager().restartLoader(loaderId, args, listLoader);
  }
}
