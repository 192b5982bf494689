/*
 * Narrows the attendee list by a free-text query and by selected term groups. onSearch and
 * onFilterChanged each write into the shared loaderArgs bundle and restart the list loader.
 * prepareQuery then turns that bundle into selection clauses and bound arguments for the inherited
 * loader. Because both values live in one bundle, a new search keeps the last filter and a new
 * filter keeps the last query.
 */
package com.zenmebex.android.fragments;

import android.os.Bundle;
import android.text.TextUtils;

import com.zenmebex.android.action_providers.ISearchActionObserver;
import com.zenmebex.android.activities.TermFilterActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchableAttendeeListFragment extends AbstractAttendeeListFragment 
                                                implements ISearchActionObserver, TermFilterActivity.ITermFilterListener {
  /**
   * Carries "query" and "selected_terms" across loader restarts; sized for those two keys.
   */
  Bundle loaderArgs = new Bundle(2);

  @Override
  protected void prepareQuery(Bundle args,
                              List<String> projection,
                              List<String> selection,
                              List<String> selectionArgs,
                              List<String> sortOrder) {
    String query = args.getString("query");
    if (!TextUtils.isEmpty(query)) {
      // Each "?" takes one entry of selectionArgs in order, so this clause and the two adds below
      // must stay in step. An attendee matches when its search_index contains the query or one of
      // its term names starts with it; query "ann" binds "%ann%" then "ann%".
      selection.add(
              "(search_index LIKE ? OR (SELECT COUNT(terms._id) FROM attendees_terms " +
              "JOIN terms ON attendees_terms.term_id = terms._id " +
              "AND attendees_terms.attendee_id = attendees._id AND terms.name LIKE ?) > 0)");
      selectionArgs.add("%" + query + "%");
      selectionArgs.add(query + "%");
    }
  
    @SuppressWarnings("unchecked")
    Map<Long, List<Long>> selectedTerms = (Map<Long, List<Long>>)args.getSerializable("selected_terms");
    // Each map value is one group of term ids. Within a group the IN list accepts any of the ids,
    // and groups are joined with AND. So {1:[4,5], 2:[9]} keeps attendees tagged 4 or 5 that are
    // also tagged 9. A null or empty map adds no clause.
    if (selectedTerms != null && !selectedTerms.isEmpty()) {
      List<String> selectedTermsClauses = new ArrayList<String>(selectedTerms.size());
      for (List<Long> terms : selectedTerms.values()) {
        selectedTermsClauses.add("attendees._id in (SELECT attendee_id FROM attendees_terms fet " +
            "LEFT OUTER JOIN terms ft ON fet.term_id = ft._id " +
            "WHERE ft._id in (" + TextUtils.join(",", terms) + ") group by attendee_id)");
      }

      selection.add("attendees._id IN (SELECT attendees._id FROM attendees WHERE " +
          (TextUtils.join(" AND ", selectedTermsClauses)) + ")");
    }
  }

  @Override
  public void onSearch(String query) {
    loaderArgs.putString("query", query);
    getLoaderManager().restartLoader(loaderId, loaderArgs, listLoader);
  }

  @Override
  public void onFilterChanged(Map<Long, List<Long>> selectedTerms) {
    // The cast to HashMap makes the map Serializable for the bundle; a Map of any other class
    // throws ClassCastException here.
    loaderArgs.putSerializable("selected_terms", (HashMap<Long,List<Long>>)selectedTerms);
    getLoaderManager().restartLoader(loaderId, loaderArgs, listLoader);
  }
}
