/*
 * Lists a gathering's general surveys, those with general = 1, ordered by position and then by
 * name, and hands a clicked survey's row id to the loader. The loader is created in onCreate and
 * started in onActivityCreated under a generated id with the fragment's arguments.
 */
package com.zenmebex.android.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;

import com.zenmebex.android.SupportListFragment;
import com.zenmebex.android.data.loaders.SurveyListLoader;
import com.zenmebex.android.data.providers.SurveyProvider;

import java.util.List;

public class SurveyListFragment extends SupportListFragment
{
  protected int loaderId;
  protected SurveyListLoader listLoader;
  SimpleCursorAdapter adapter;

  /*
    Lifecycle Methods
  */

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Uri surveyUri = SurveyProvider.getContentUri(getGathering().getId());
    listLoader = new SurveyListLoader(getActivity(), getGathering(), surveyUri)
    {
      @Override
      protected void prepareQuery(Bundle args, List<String> selectColumns, List<String> whereFields, List<String> whereValues, List<String> sortColumns)
      {
        // The base conditions are added first, and the general filter and the sort are appended
        // after them, so they add to whatever the base loader put in the lists.
        super.prepareQuery(args, selectColumns, whereFields, whereValues, sortColumns);
        whereFields.add("general = 1");
        sortColumns.add("position ASC, name ASC");
      }
    };
    setListAdapter(listLoader.getAdapter());
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

    loaderId = generateLoaderId();
    getLoaderManager().initLoader(loaderId, getArguments(), listLoader);
  }

  /*
    List item clicks
  */

  @Override
  public void onListItemClick(ListView l, View v, int position, long id)
  {
    // Only the row id varies here; the other two arguments are always zero.
    listLoader.onSurveyClicked(id, 0L, 0L);
  }

}
