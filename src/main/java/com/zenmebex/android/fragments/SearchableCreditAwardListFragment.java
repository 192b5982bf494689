/*
 * Adds text search to the credit award list: onSearch stores the query in loaderArgs and restarts
 * the loader, and prepareQuery turns it into a single substring match on event_name.
 */
package com.zenmebex.android.fragments;

import android.os.Bundle;
import android.text.TextUtils;

import com.zenmebex.android.action_providers.ISearchActionObserver;

import java.util.List;

public class SearchableCreditAwardListFragment extends AbstractCreditAwardListFragment
                                                implements ISearchActionObserver {
  Bundle loaderArgs = new Bundle(1);

  @Override
  protected void prepareQuery(Bundle args,
                              List<String> projection,
                              List<String> selection,
                              List<String> selectionArgs,
                              List<String> sortOrder) {
    String query = args.getString("query");
    // A null or empty query adds no clause, so the full list loads; query "cme" binds as "%cme%".
    if (!TextUtils.isEmpty(query)) {
      selection.add("event_name LIKE ?");
      selectionArgs.add("%" + query + "%");
    }
  }

  @Override
  public void onSearch(String query) {
    loaderArgs.putString("query", query);
    getLoaderManager().restartLoader(loaderId, loaderArgs, listLoader);
  }
}
