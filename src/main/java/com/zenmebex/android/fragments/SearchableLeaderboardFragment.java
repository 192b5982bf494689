/*
 * Adds text search to the badged attendee leaderboard: onSearch stores the query in loaderArgs and
 * restarts the loader, and prepareQuery turns it into a substring match on search_index.
 */
package com.zenmebex.android.fragments;

import android.os.Bundle;
import android.text.TextUtils;

import com.zenmebex.android.action_providers.ISearchActionObserver;

import java.util.List;

public class SearchableLeaderboardFragment extends AbstractBadgedAttendeeListFragment
                                                implements ISearchActionObserver {
  Bundle loaderArgs = new Bundle(1);

  @Override
  protected void prepareQuery(Bundle args,
                              List<String> projection,
                              List<String> selection,
                              List<String> selectionArgs,
                              List<String> sortOrder) {
    String query = args.getString("query");
    // A null or empty query adds no clause, so the whole leaderboard loads; "lee" binds as
    // "%lee%".
    if (!TextUtils.isEmpty(query)) {
      selection.add("search_index LIKE ?");
      selectionArgs.add("%" + query + "%");
    }
  }
  
  @Override
  public void onSearch(String query) {
    loaderArgs.putString("query", query);
    getLoaderManager().restartLoader(loaderId, loaderArgs, listLoader);
  }
}
