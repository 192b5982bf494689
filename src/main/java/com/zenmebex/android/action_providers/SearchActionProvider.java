package com.zenmebex.android.action_providers;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;

/**
 * Puts a collapsible SearchView into a menu item and passes each query change to the observer.
 */
public class SearchActionProvider extends ActionProvider {

    private final MenuItem menuItem;
    private final SearchView searchView;
    private ISearchActionObserver searchObserver;

    public SearchActionProvider(Context context, MenuItem menuItem) {
        super(context);
        this.menuItem = menuItem;
        searchView = new SearchView(context);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                notifyObserver(query);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                notifyObserver(newText);
                return true;
            }
        });
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionProvider(menuItem, this);
    }

    void notifyObserver(String query) {
        if (searchObserver != null) {
            searchObserver.onSearch(query);
        }
    }

    @Override
    public View onCreateActionView() {
        return searchView;
    }

    public void setSearchObserver(ISearchActionObserver searchObserver) {
        this.searchObserver = searchObserver;
    }

    public void setHint(int resId) {
        searchView.setQueryHint(getContext().getString(resId));
    }

    public void setOnActionExpandListener(MenuItemCompat.OnActionExpandListener listener) {
        MenuItemCompat.setOnActionExpandListener(menuItem, listener);
    }
}
