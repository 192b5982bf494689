/*
 * Base list of the gathering's members, driven by a MemberListLoader built in onCreate and started
 * in onActivityCreated. The loader's own prepareQuery runs first, then the subclass's, so
 * subclasses only add to the base query. sectionManager sees each finished load before the adapter
 * does and decorates each row as it binds. Clicks are forwarded to listLoader.onMemberClicked.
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
import com.zenmebex.android.data.ColoredCursorAdapter;
import com.zenmebex.android.data.loaders.MemberListLoader;
import com.zenmebex.android.widget.SectionManager;

import java.util.List;

public abstract class AbstractMemberListFragment extends SupportListFragment {

  protected MemberListLoader listLoader;
  protected int loaderId;
  /**
   * Starts as SectionManager.NULL so the loader and adapter can call it without a null check;
   * subclasses may assign their own.
   */
  protected SectionManager sectionManager = SectionManager.NULL;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    listLoader = new MemberListLoader(getActivity(), getGathering()) {

      @Override
      protected SimpleCursorAdapter createAdapter(Context context, int layout) {
        return new ColoredCursorAdapter(getGatheringDesign().getColors(), MEMBER_LIST_TEXT_COLORS,
            context, layout, null, MEMBER_DISPLAY_COLUMNS, MEMBER_VIEW_IDS) {
          @Override
          public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);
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
        // The loader's base columns, filters and order go in first, so the subclass's prepareQuery
        // can extend them.
        super.prepareQuery(configuration, columns, whereClause, selectionArgs, orderBy);
        AbstractMemberListFragment.this.prepareQuery(configuration, columns, whereClause, selectionArgs, orderBy);
      }

      @Override
      public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Section state is updated from the new cursor before super passes it to the adapter, so
        // rows bind against current sections.
        sectionManager.onLoadFinished(cursor);
        super.onLoadFinished(loader, cursor);
      }
    };
    // The adapter is attached in onCreate without a cursor; onActivityCreated starts the load that
    // fills it.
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
    // The loader is registered under a generated id with the fragment's arguments as its
    // configuration Bundle.
    getLoaderManager().initLoader(loaderId, getArguments(), listLoader);
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    // The adapter id of the clicked row goes to the loader, which decides how to open the member.
    listLoader.onMemberClicked(id);
  }

  abstract protected void prepareQuery(Bundle configuration,
                                       List<String> columns,
                                       List<String> whereClause,
                                       List<String> selectionArgs,
                                       List<String> orderBy);

}
