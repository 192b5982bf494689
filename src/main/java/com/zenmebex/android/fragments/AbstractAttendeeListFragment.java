/*
 * Base for attendee list screens. onCreate builds an AttendeeListLoader whose adapter becomes the
 * list adapter, and onActivityCreated starts it under a fresh loader id. Subclasses add to the
 * query through prepareQuery, which the loader calls after filling in its own defaults. A
 * SectionManager sees each loaded cursor and decorates each bound row. Row taps are handed to the
 * loader by row id.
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
import com.zenmebex.android.data.loaders.AttendeeListLoader;
import com.zenmebex.android.widget.SectionManager;

import java.util.List;

public abstract class AbstractAttendeeListFragment extends SupportListFragment {
    protected int loaderId;
    protected AttendeeListLoader listLoader;
    /**
     * Starts as the NULL manager so the adapter and loader callbacks can call it without null
     * checks until a subclass assigns its own.
     */
    protected SectionManager sectionManager = SectionManager.NULL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listLoader = new AttendeeListLoader(getActivity(), getGathering()) {
            @Override
            protected SimpleCursorAdapter createAdapter(Context context, int layout) {
                return new ColoredCursorAdapter(getGatheringDesign().getColors(),
                        ATTENDEE_LIST_TEXT_COLORS, context, layout, null, ATTENDEE_DISPLAY_COLUMNS, ATTENDEE_VIEW_IDS) {
                    @Override
                    public void bindView(View view, Context context, Cursor cursor) {
                        super.bindView(view, context, cursor);
                        sectionManager.updateView(view, cursor);
                    }
                };
            }

            @Override
            protected void prepareQuery(Bundle args, List<String> projection, List<String> selections,
                                        List<String> selectionArgs, List<String> sortOrder) {
                super.prepareQuery(args, projection, selections, selectionArgs, sortOrder);
                AbstractAttendeeListFragment.this.prepareQuery(args, projection, selections, selectionArgs, sortOrder);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                // The section manager receives the new cursor before the loader's own handling of
                // it.
                sectionManager.onLoadFinished(data);
                super.onLoadFinished(loader, data);
            }
        };
        setListAdapter(listLoader.getAdapter());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Removing the divider and zeroing its height leaves the spacing between rows to the row
        // layouts.
        getListView().setDivider(null);
        getListView().setDividerHeight(0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The id is chosen before initLoader, which reuses an existing loader registered under the
        // same id; the fragment's arguments are passed as the loader args.
        loaderId = generateLoaderId();
        getLoaderManager().initLoader(loaderId, getArguments(), listLoader);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        listLoader.onAttendeeClicked(id);
    }

    protected abstract void prepareQuery(Bundle args, List<String> projection, List<String> selections,
                                         List<String> selectionArgs, List<String> sortOrder);
}
