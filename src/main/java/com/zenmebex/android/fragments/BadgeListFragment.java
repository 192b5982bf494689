/*
 * Lists the active gathering's badges by name. The fragment acts as its own loader callbacks, so
 * one CursorLoader on BadgeProvider feeds a colored SimpleCursorAdapter. That adapter is created
 * without a cursor in onCreate and receives one when the load finishes. A custom ViewBinder
 * handles the image column, and the adapter's default binding fills the text columns.
 */
package com.zenmebex.android.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;

import com.zenmebex.android.R;
import com.zenmebex.android.SupportListFragment;
import com.zenmebex.android.data.ColoredCursorAdapter;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.providers.BadgeProvider;
import com.zenmebex.android.widget.WebImageView;

import java.util.HashMap;
import java.util.Map;

public class BadgeListFragment extends SupportListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    SimpleCursorAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The columns line up by index with the target view ids below: name to badge_name,
        // badge_description to badge_description, image_url to badge_image.
        String[] fromColumns = new String[]{  "name",
                                              "badge_description",
                                              "image_url" };

        // Text colors are keyed by view id; the image view has no entry.
        Map<Integer, ColorMap.TextColor> textColors = new HashMap<Integer, ColorMap.TextColor>();
        textColors.put(R.id.badge_name, ColorMap.TextColor.PRIMARY);
        textColors.put(R.id.badge_description, ColorMap.TextColor.BODY);
        adapter = new ColoredCursorAdapter(getGatheringDesign().getColors(),
                                           textColors,
                                           getActivity(),
                                           R.layout.badge_list_item,
                                           null,
                                           fromColumns,
                                           new int[] {R.id.badge_name, R.id.badge_description, R.id.badge_image});
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                // The binder claims only the image view bound to image_url. Returning false for
                // every other pair lets the adapter's default text binding fill them.
                if (view.getId() == R.id.badge_image && cursor.getColumnName(columnIndex).equals("image_url")) {
                    String imageUrl = cursor.getString(columnIndex);
                    // A row with a URL is made visible again, and a row without one is hidden.
                    // Both states are set because list rows are recycled, so a view hidden for one
                    // badge may later show another badge's image.
                    if (imageUrl != null) {
                        ((WebImageView) view).setImageURL(imageUrl, null);
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                    return true;
                }
                else {
                    return false;
                }
            }
        });
        setListAdapter(adapter);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(generateLoaderId(), null, this);
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = new String[] { "_id",  // A CursorAdapter requires a column named "_id" in the cursor
                                             "name",
                                             "badge_description",
                                             "image_url" };
        // The query is scoped to the gathering id, has no selection and sorts by name in ascending
        // order.
        return new CursorLoader(getActivity(),
                                BadgeProvider.getContentUri(getGathering().getId()),
                                projection,
                                null,
                                null,
                                "name ASC");
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The loader owns the cursor, and swapCursor replaces the adapter's cursor without closing
        // the old one.
        adapter.swapCursor(cursor);
    }

    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the cursor the loader is releasing, so the list shows no rows.
        adapter.swapCursor(null);
    }
}
