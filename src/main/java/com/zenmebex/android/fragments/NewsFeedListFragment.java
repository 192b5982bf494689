/*
 * Shows the current gathering's news feeds as a list and opens a NewsFeedActivity for the tapped
 * row. onCreate builds a SimpleCursorAdapterLoader for the gathering's news feed URI, and its
 * adapter becomes the list adapter. onActivityCreated passes that same object to initLoader as the
 * loader callbacks. The adapter is therefore already set when loading starts, because onCreate
 * runs before onActivityCreated.
 */
package com.zenmebex.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;

import com.zenmebex.android.R;
import com.zenmebex.android.SupportListFragment;
import com.zenmebex.android.activities.NewsFeedActivity;
import com.zenmebex.android.data.ColoredCursorAdapter;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.loaders.SimpleCursorAdapterLoader;
import com.zenmebex.android.data.providers.NewsFeedProvider;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsFeedListFragment extends SupportListFragment {

    SimpleCursorAdapterLoader adapterLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content URI is fixed to the gathering's id here, so getGathering() must already
        // return a gathering when onCreate runs.
        adapterLoader = new SimpleCursorAdapterLoader(getActivity(),
                R.layout.news_feed_list_item, NewsFeedProvider.getContentUri(getGathering().getId())) {
            @Override
            protected SimpleCursorAdapter createAdapter(Context context, int layoutId) {
                // Binds the "name" column to the R.id.name view; columns and to are matched by
                // index, so they must keep the same length and order.
                String[] columns = new String[] {"name" };
                int[] to = {R.id.name};
                // Only the name view is tinted, using the primary text color from the gathering
                // design.
                Map<Integer, ColorMap.TextColor> colorMap = new HashMap<>();
                colorMap.put(R.id.name, ColorMap.TextColor.PRIMARY);
                return new ColoredCursorAdapter(NewsFeedListFragment.this.getGatheringDesign().getColors(), colorMap, context, layoutId,
                        columns, to);
            }

            @Override
            protected void prepareQuery(Bundle loaderArgs, List<String> projection,
                    List<String> selection, List<String> selectionArgs,
                    List<String> sortOrder) {
                // Only the projection is filled in; selection, selection arguments and sort order
                // stay empty. The projection must include the "name" column that the adapter
                // binds.
                projection.addAll(Arrays.asList("news_feeds._id", "name"));
            }

            @Override
            protected SimpleCursorAdapter.ViewBinder createViewBinder() {
                // Returning null supplies no custom binder for the adapter.
                return null;
            }
        };

        setListAdapter(adapterLoader.getAdapter());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment's arguments are passed on as the loader arguments.
        getLoaderManager().initLoader(generateLoaderId(), getArguments(), adapterLoader);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent newsView = new Intent(getActivity(), NewsFeedActivity.class);
        // The clicked row's id is sent to the activity as a long extra under "news_feed_id".
        newsView.putExtra("news_feed_id", id);
        startActivity(newsView);
    }
}
