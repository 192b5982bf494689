/*
 * Lists a gathering's maps by name and opens MapActivity for the tapped one, passing its row id as
 * map_id. The adapter is created with no cursor in onCreate; a loader started in onActivityCreated
 * supplies its cursor through onLoadFinished and withdraws it through onLoaderReset.
 */
package com.zenmebex.android.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;

import com.zenmebex.android.R;
import com.zenmebex.android.SupportListFragment;
import com.zenmebex.android.activities.MapActivity;
import com.zenmebex.android.data.ColoredCursorAdapter;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.providers.MapProvider;

import java.util.HashMap;
import java.util.Map;

public class MapListFragment extends SupportListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    SimpleCursorAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] from = {"name"};
        int[] to = {R.id.map_list_name};

        Map<Integer, ColorMap.TextColor> map = new HashMap<>();
        map.put(R.id.map_list_name, ColorMap.TextColor.PRIMARY);

        // Uses the application context and no initial cursor, so the list stays empty until the
        // loader delivers.
        this.adapter = new ColoredCursorAdapter(getGatheringDesign().getColors(), map, getActivity().getApplicationContext(), R.layout.map_list_item, null, from, to);
        setListAdapter(this.adapter);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(generateLoaderId(), null, MapListFragment.this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        Intent intent = new Intent(getActivity(), MapActivity.class);
        // id is the row's _ID, which the cursor adapter uses as each item's id; that is why the
        // projection includes it.
        intent.putExtra("map_id", id);
        startActivity(intent);
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = {BaseColumns._ID, "name"};
        return new CursorLoader(getActivity(), MapProvider.getContentUri(getGathering().getId()), projection, null, null, null);
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        this.adapter.swapCursor(data);
    }

    public void onLoaderReset(Loader<Cursor> loader) {
        this.adapter.swapCursor(null);
    }
}
