package com.zenmebex.android.action_providers;

/**
 * Receives the text typed into the action bar search view, on every change.
 */
public interface ISearchActionObserver {
    void onSearch(String query);
}
