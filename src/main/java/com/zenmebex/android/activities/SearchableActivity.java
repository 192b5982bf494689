/*
 * Lets a single-screen feature switch between its normal content and a search view. onCreate
 * inflates the layout given to the constructor, then looks up the ViewAnimator and the search
 * fragment by id, so that layout must declare both. When the options menu is built, a
 * SearchActionProvider is attached to the search item and sends queries to that fragment.
 * Expanding or collapsing the item sets isSearching and calls updateDisplayedChild, which shows
 * animator child 1 while searching and child 0 otherwise.
 */
package com.zenmebex.android.activities;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ViewAnimator;

import com.zenmebex.android.R;
import com.zenmebex.android.action_providers.ISearchActionObserver;
import com.zenmebex.android.action_providers.SearchActionProvider;

public abstract class SearchableActivity<T extends ISearchActionObserver> extends FeatureActivity {

    ViewAnimator viewAnimator;
    T searchFragment;
    boolean isSearching = false;
    int menuResourceId;

    protected final int layoutResourceId;

    public SearchableActivity(String featureType, int menuResourceId, int layoutResourceId, boolean autoTracking) {
        super(featureType, autoTracking);
        this.menuResourceId = menuResourceId;
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResourceId);
        viewAnimator = (ViewAnimator) findViewById(R.id.view_animator);
        // At run time the cast is checked only against ISearchActionObserver, the erasure of T, so
        // a fragment that lacks that interface fails here.
        searchFragment = (T) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The subclass's menu resource must contain an item with id action_search, because
        // initializeOptionsMenu looks it up and hands it to the provider.
        getMenuInflater().inflate(menuResourceId, menu);
        // The menu is inflated before initializeOptionsMenu runs, so the search item already
        // exists when it is looked up.
        initializeOptionsMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each time the menu is created, a new provider is bound to the current searchFragment, so
     * onCreate must have assigned that fragment first.
     */
    protected void initializeOptionsMenu(Menu menu) {
        MenuItem actionSearch = menu.findItem(R.id.action_search);
        SearchActionProvider actionProvider = new SearchActionProvider(this, actionSearch);
        actionProvider.setSearchObserver(searchFragment);
        actionProvider.setHint(R.string.hint_search);
        actionProvider.setOnActionExpandListener(new MenuItemCompat.OnActionExpandListener() {
                                                     @Override
                                                     public boolean onMenuItemActionCollapse(MenuItem item) {
                                                         isSearching = false;
                                                         updateDisplayedChild();
                                                         return true;
                                                     }

                                                     @Override
                                                     public boolean onMenuItemActionExpand(MenuItem item) {
                                                         isSearching = true;
                                                         updateDisplayedChild();
                                                         return true;
                                                     }
                                                 });

    }

    /**
     * Reads the state through isSearching() rather than the field, so a subclass that overrides it
     * changes which child is shown.
     */
    void updateDisplayedChild() {
        if (isSearching()) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            viewAnimator.setDisplayedChild(1);
        } else {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            viewAnimator.setDisplayedChild(0);
        }
    }

    protected boolean isSearching() {
        return isSearching;
    }
}
