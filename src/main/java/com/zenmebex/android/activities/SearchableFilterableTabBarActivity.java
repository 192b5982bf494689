/*
 * Adds term filtering to the searchable tab bar activity. Either constructor creates a
 * TermFilterDelegate and registers this activity with it. onCreate also registers the search
 * fragment, once the superclass has created it. A FilterMenuItemManager is loaded next to the
 * search item. Choosing the filter item launches the filter screen, and its result comes back
 * through onActivityResult to the delegate. Because isSearching also reports the delegate's
 * filtered state, the search child stays shown while a filter is active, even after the search
 * item collapses.
 */
package com.zenmebex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.zenmebex.android.R;
import com.zenmebex.android.action_providers.ISearchActionObserver;

import java.util.List;
import java.util.Map;

public abstract class SearchableFilterableTabBarActivity<T extends Fragment & ISearchActionObserver & TermFilterActivity.ITermFilterListener> extends SearchableTabBarActivity<T> implements TermFilterActivity.ITermFilterListener {
    String filterResourceType;
    TermFilterActivity.TermFilterDelegate termFilterDelegate;

    public SearchableFilterableTabBarActivity(String featureType, String filterResourceType, int menuResId, boolean autoTracking) {
        super(featureType, menuResId, autoTracking);
        this.filterResourceType = filterResourceType;
        termFilterDelegate = new TermFilterActivity.TermFilterDelegate(this);
        termFilterDelegate.addListener(this);
    }

    public SearchableFilterableTabBarActivity(long featureId, String featureType, String filterResourceType, int menuResId, boolean autoTracking) {
        super(featureId, featureType, menuResId, autoTracking);
        this.filterResourceType = filterResourceType;
        termFilterDelegate = new TermFilterActivity.TermFilterDelegate(this);
        termFilterDelegate.addListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This registration cannot happen in the constructor, because searchFragment is only
        // assigned during super.onCreate.
        termFilterDelegate.addListener(searchFragment);
    }

    @Override
    protected void initializeOptionsMenu(Menu menu) {
        super.initializeOptionsMenu(menu);

        // The manager is built for the active gathering's id and this activity's
        // filterResourceType, and it shares the delegate with the rest of the filter flow.
        TermFilterActivity.FilterMenuItemManager filterMenuItemManager = new TermFilterActivity.FilterMenuItemManager(this, termFilterDelegate, menu, getActiveGathering().getId(), filterResourceType);
        // The manager serves as the loader's callbacks, with the id taken from generateLoaderId.
        getSupportLoaderManager().initLoader(generateLoaderId(), null, filterMenuItemManager);
    }

    @Override
    public void onFilterChanged(Map<Long, List<Long>> filter) {
        // Any filter change re-evaluates the tab bar and the animator child, since isSearching now
        // depends on the filter as well.
        updateDisplayedChild();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_term_filter:
                termFilterDelegate.startActivity(filterResourceType);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The superclass handles the result first; the delegate then receives the same request
        // code, result code and data.
        termFilterDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean isSearching() {
        // The screen counts as searching while the search item is expanded, and also while a
        // filter is applied with the item collapsed.
        return termFilterDelegate.isFiltered || searching;
    }
}
