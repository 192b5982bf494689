/*
 * Lists info entries for one feature of the current gathering. onCreate reads feature_id from the
 * host activity's intent extras, keeping 0 when it is absent. It then builds an InfoListLoader,
 * which supplies the list adapter and acts as the loader callbacks. Item clicks are passed to the
 * loader by row id.
 */
package com.zenmebex.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.zenmebex.android.SupportListFragment;
import com.zenmebex.android.data.loaders.InfoListLoader;
import com.zenmebex.android.data.providers.InfoProvider;

public class InfoListFragment extends SupportListFragment {
    long featureId;
    protected InfoListLoader listLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();
        // The extras come from the activity's intent rather than from the fragment arguments.
        Bundle args = activity != null ? activity.getIntent().getExtras() : null;

        if (args != null && args.containsKey("feature_id")) {
            featureId = args.getLong("feature_id", 0);
        }

        this.listLoader = new InfoListLoader(
                getContext(),
                getGathering(),
                InfoProvider.getContentUri(getGathering().getId()),
                featureId
        );
        setListAdapter(this.listLoader.getAdapter());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fragment arguments are passed on to the InfoListLoader callbacks.
        getLoaderManager().initLoader(generateLoaderId(), getArguments(), this.listLoader);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter's row id identifies the clicked entry.
        this.listLoader.onInfoClicked(id);
    }
}
