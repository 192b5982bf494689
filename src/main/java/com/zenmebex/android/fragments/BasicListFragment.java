/*
 * Base list fragment in which subclasses supply the adapter, the loader and the click intent. This
 * class installs the adapter in onCreate and starts a single loader once the activity is created.
 * It swaps the loaded cursors into the adapter and opens the subclass intent for the clicked row.
 * It uses the framework android.app loader classes, not the support library ones.
 */
package com.zenmebex.android.fragments;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zenmebex.android.ListFragment;
import com.zenmebex.android.data.ColoredCursorAdapter;

public abstract class BasicListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    ColoredCursorAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = createListAdapter();
        setListAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(generateLoaderId(), null, this);
    }

    @Override
    public void onListItemClick (ListView l, View v, int position, long id) {
        // id is the clicked row's _id from the adapter's cursor, passed on to the subclass to
        // build the intent.
        startActivity(getListItemClickIntent(id));
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    public void onLoaderReset(Loader<Cursor> loader) {
        // Swapping in null drops the adapter's reference to a cursor the loader is about to
        // release.
        adapter.swapCursor(null);
    }

    public abstract ColoredCursorAdapter createListAdapter();

    public abstract Loader<Cursor> onCreateLoader(int id, Bundle args);

    public abstract Intent getListItemClickIntent(long id);
}
