/*
 * Lists the current gathering's polls in order of their position and opens the tapped poll's link
 * in a browser. onCreate builds a colored cursor adapter with no cursor, then onActivityCreated
 * starts a loader. onLoadFinished swaps the loaded cursor into the adapter and onLoaderReset
 * clears it. A tap reads the row's "link" column, which the projection loads but no view displays.
 */
package com.zenmebex.android.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.zenmebex.android.R;
import com.zenmebex.android.SupportListFragment;
import com.zenmebex.android.data.ColoredCursorAdapter;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.providers.PollProvider;

import java.util.HashMap;
import java.util.Map;

public class PollListFragment extends SupportListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    SimpleCursorAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String[] columns = new String[] { "name" };
        int[] to = {R.id.poll_name};
        Map<Integer, ColorMap.TextColor> colorMap = new HashMap<>();
        colorMap.put(R.id.poll_name, ColorMap.TextColor.PRIMARY);
        // Only the poll name is bound and tinted with the primary color; the cursor arrives later
        // from the loader.
        adapter = new ColoredCursorAdapter(getGatheringDesign().getColors(), colorMap, getActivity(), R.layout.poll_list_item,
                null, columns, to);

        setListAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getLoaderManager().initLoader(generateLoaderId(), null, this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        PackageManager pm = getActivity().getPackageManager();
        Cursor c = (Cursor) adapter.getItem(position);
        // "link" must be in the loader projection, or getColumnIndex will not find it.
        String pollUrl = c.getString(c.getColumnIndex("link"));

        Uri webpage = Uri.parse(pollUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        // resolveActivity returns null when no installed app handles ACTION_VIEW for this URI. In
        // that case a toast is shown instead of launching, which avoids an
        // ActivityNotFoundException.
        if (intent.resolveActivity(pm) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(),  R.string.no_browser_app, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // "_id" is required by the cursor adapter, "name" is displayed, and "link" is read on
        // click.
        final String[] PROJECTION = new String[] {"_id", "name", "link"};

        return new CursorLoader(
                getActivity(), // Context
                PollProvider.getContentUri(getGathering().getId()), // URI
                PROJECTION, // Projection
                null, // Selection
                null,  // Selection args (none)
                "position"
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears the adapter's cursor when the loader resets, so the list stops using data the
        // loader is releasing.
        adapter.swapCursor(null);
    }

}
