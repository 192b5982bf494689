/*
 * Narrows the exhibitor list by a text query and term filters. onSearch and onFilterChanged store
 * their input in one shared loaderArgs bundle and restart the list loader. prepareQuery turns that
 * bundle into selection clauses plus bound arguments. A new search keeps the last filter, and a
 * new filter keeps the last query.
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

public class SearchableExhibitorListFragment extends AbstractExhibitorListFragment
                                                    implements ISearchActionObserver, TermFilterActivity.ITermFilterListener {
  Bundle loaderArgs = new Bundle(2);

  @Override
  public void onSearch(String query) {
    loaderArgs.putString("query", query);
    getLoaderManager().restartLoader(loaderId, loaderArgs, listLoader);
  }

  @Override
  public void onFilterChanged(Map<Long, List<Long>> selectedTerms) {
    // The HashMap cast is what makes the map Serializable for the bundle; any other Map class
    // throws ClassCastException.
    loaderArgs.putSerializable("selected_terms", (HashMap<Long,List<Long>>)selectedTerms);
    getLoaderManager().restartLoader(loaderId, loaderArgs, listLoader);
  }

  @Override
  protected void prepareQuery(Bundle args,
                              List<String> projection,
                              List<String> selection,
                              List<String> selectionArgs,
                              List<String> sortOrder) {
    String query = args.getString("query");
    if (!TextUtils.isEmpty(query)) {
      // Three placeholders, filled in order by the adds below: substring matches on search_index
      // and location_name, then a prefix match on term names. Query "bio" binds "%bio%", "%bio%",
      // "bio%".
      selection.add(
              "(search_index LIKE ? OR location_name LIKE ? OR (SELECT COUNT(terms._id) FROM exhibitors_terms " +
              "JOIN terms ON exhibitors_terms.term_id = terms._id " +
              "AND exhibitors_terms.exhibitor_id = exhibitors._id AND terms.name LIKE ?) > 0)");
      selectionArgs.add("%" + query + "%");
      selectionArgs.add("%" + query + "%");
      selectionArgs.add(query + "%");
    }
  
    @SuppressWarnings("unchecked")
    Map<Long, List<Long>> selectedTerms = (Map<Long, List<Long>>)args.getSerializable("selected_terms");
    // Each map value is a group of term ids. An exhibitor passes a group if it has any id in it,
    // and it must pass every group because the clauses are joined with AND. A null or empty map
    // adds nothing.
    if (selectedTerms != null && !selectedTerms.isEmpty()) {
      List<String> selectedTermsClauses = new ArrayList<String>(selectedTerms.size());
      for (List<Long> terms : selectedTerms.values()) {
        selectedTermsClauses.add("exhibitors._id in (SELECT exhibitor_id FROM exhibitors_terms fet " +
            "LEFT OUTER JOIN terms ft ON fet.term_id = ft._id " +
            "WHERE ft._id in (" + TextUtils.join(",", terms) + ") group by exhibitor_id)");
      }

      selection.add("exhibitors._id IN (SELECT exhibitors._id FROM exhibitors WHERE " +
          (TextUtils.join(" AND ", selectedTermsClauses)) + ")");
    }
  }
}
