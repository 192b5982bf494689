/*
 * Limits the inherited event search to rows whose event_type is "poster", then lets
 * SearchableEventListFragment add its own clauses.
 */
package com.zenmebex.android.fragments;

import android.os.Bundle;

import java.util.List;

public class SearchablePosterListFragment extends SearchableEventListFragment {
  @Override
  protected void prepareQuery(Bundle args,
                              List<String> projection,
                              List<String> selection,
                              List<String> selectionArgs,
                              List<String> sortOrder) {
    // Added first, so its "?" takes the first argument, "poster"; the parent's arguments follow.
    selection.add("event_type = ?");
    selectionArgs.add("poster");

    super.prepareQuery(args, projection, selection, selectionArgs, sortOrder);
  }
}
