/*
 * A tab bar activity that swaps between tabbed content and a search view. The subclass supplies
 * the search fragment through getSearchFragment, and onCreate places it into the search_fragment
 * container of the fixed activity_searchable_tab_bar layout. The viewAnimator comes from that same
 * layout through view binding. The search item's provider sends queries to the fragment, and
 * expanding or collapsing the item toggles searching. updateDisplayedChild then hides the tab bar
 * and shows child 1 while searching, or restores the tabs and child 0.
 */
package com.zenmebex.android.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ViewAnimator;

import butterknife.BindView;

import com.zenmebex.android.R;
import com.zenmebex.android.action_providers.ISearchActionObserver;
import com.zenmebex.android.action_providers.SearchActionProvider;

public abstract class SearchableTabBarActivity<T extends Fragment & ISearchActionObserver> extends TabBarActivity {

    @BindView(R.id.view_animator)
    ViewAnimator viewAnimator;
    T searchFragment;
    boolean searching = false;
    int menuResourceId;

    public SearchableTabBarActivity(long featureId, String featureType, int menuResId, boolean autoTracking) {
        super(featureId, featureType, autoTracking);
        this.menuResourceId = menuResId;
    }

    public SearchableTabBarActivity(String featureType, int menuResId, boolean autoTracking) {
        super(featureType, autoTracking);
        this.menuResourceId = menuResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSearchFragment is called on every onCreate, and replace puts the new fragment in
        // place of whatever the container already holds, including one restored after recreation.
        searchFragment = getSearchFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.search_fragment, searchFragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(menuResourceId, menu);
        initializeOptionsMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * This method is protected so subclasses can add menu setup after calling super, as the
     * filterable subclass does with its filter item.
     */
    protected void initializeOptionsMenu(Menu menu) {
        MenuItem actionSearch = menu.findItem(R.id.action_search);
        SearchActionProvider actionProvider = new SearchActionProvider(this, actionSearch);
        actionProvider.setSearchObserver(searchFragment);
        actionProvider.setHint(R.string.hint_search);
        actionProvider.setOnActionExpandListener(new MenuItemCompat.OnActionExpandListener() {
                                                     @Override
                                                     public boolean onMenuItemActionCollapse(MenuItem item) {
                                                         searching = false;
                                                         updateDisplayedChild();
                                                         return true;
                                                     }

                                                     @Override
                                                     public boolean onMenuItemActionExpand(MenuItem item) {
                                                         searching = true;
                                                         updateDisplayedChild();
                                                         return true;
                                                     }
                                                 });

    }

    void updateDisplayedChild() {
        // Both calls go through isSearching(), so an override that also counts an active filter
        // controls the tab bar and the animator together.
        tabLayout.setVisibility(isSearching() ? View.GONE : View.VISIBLE);
        viewAnimator.setDisplayedChild(isSearching() ? 1 : 0);
    }

    protected abstract T getSearchFragment();

    @Override
    int getContentViewId() {
        // This layout must contain view_animator and search_fragment, which the view binding and
        // onCreate rely on.
        return R.layout.activity_searchable_tab_bar;
    }

    protected boolean isSearching() {
        return searching;
    }
}
