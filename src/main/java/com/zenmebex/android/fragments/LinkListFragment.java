/*
 * Lists a gathering's links, optionally only those of one feature, and opens a tapped link's URL
 * through an ACTION_VIEW intent. onCreate reads the optional feature_id extra and builds the
 * adapter with no cursor. onActivityCreated starts a loader; its cursor is swapped into the
 * adapter when loaded and swapped out on reset. Until the first load the list is empty.
 */
package com.zenmebex.android.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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
import com.zenmebex.android.data.ColoredCursorAdapter;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.providers.LinkProvider;
import com.zenmebex.android.widget.WebImageView;

import java.util.HashMap;
import java.util.Map;

public class LinkListFragment extends SupportListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Zero, the default, means no filter; the extra's absence and any value of zero or less load
     * every link.
     */
    long featureId;
    SimpleCursorAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity().getIntent().hasExtra("feature_id")) {
            featureId = getActivity().getIntent().getExtras().getLong("feature_id", 0);
        }

        String[] from = {"name", "description", "image_url"};
        Map<Integer, ColorMap.TextColor> map = new HashMap<>();
        map.put(R.id.link_name, ColorMap.TextColor.PRIMARY);
        map.put(R.id.link_description, ColorMap.TextColor.BODY);

        // Starts without a cursor; onLoadFinished supplies it.
        adapter = new ColoredCursorAdapter(getGatheringDesign().getColors(), map, getActivity(), R.layout.link_list_item, null, from,
                new int[]{R.id.link_name, R.id.link_description, R.id.link_image});

        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                // Only the image column is bound here; the name and description fall through with
                // false, so the adapter sets their text.
                if (view.getId() == R.id.link_image && cursor.getColumnName(columnIndex).equals("image_url")) {
                    String imageUrl = cursor.getString(columnIndex);
                    // Only null hides the image; an empty string still goes to setImageURL.
                    if (imageUrl != null) {
                        ((WebImageView) view).setImageURL(imageUrl, null);
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                    return true;
                }
                return false;
            }
        });

        setListAdapter(adapter);

    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // featureId is read in onCreate, before this, so onCreateLoader already sees the filter.
        getLoaderManager().initLoader(generateLoaderId(), null, this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The url column is in the projection for this lookup only; there is no header, so
        // position indexes the adapter directly.
        Cursor item = (Cursor) adapter.getItem(position);
        final Uri uri = Uri.parse(item.getString(item.getColumnIndex("url")));
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = {BaseColumns._ID, "name", "description", "url", "image_url"};
        String where = null;
        String[] whereArgs = null;
        // For example, featureId 42 gives the selection feature_id = ? with the argument "42".
        if (featureId > 0) {
            where = "feature_id = ?";
            whereArgs = new String[]{String.valueOf(featureId)};

        }
        return new CursorLoader(getActivity(), LinkProvider.getContentUri(getGathering().getId()), projection, where, whereArgs, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

}
