/*
 * Narrows the member list by a text query and term filters. onSearch and onFilterChanged write
 * into the shared loaderArgs bundle and restart the list loader. prepareQuery reads that bundle
 * back into selection clauses and arguments. Both keys persist in the bundle, so each restart
 * applies the latest query together with the latest filter.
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

public class SearchableMemberListFragment extends AbstractMemberListFragment 
                                                implements ISearchActionObserver, TermFilterActivity.ITermFilterListener {
  Bundle loaderArgs = new Bundle(2);

  @Override
  protected void prepareQuery(Bundle args,
                              List<String> projection,
                              List<String> selection,
                              List<String> selectionArgs,
                              List<String> sortOrder) {
    String query = args.getString("query");
    if (!TextUtils.isEmpty(query)) {
      // Two placeholders: a substring match on search_index and a prefix match on any linked term
      // name. Query "dev" binds "%dev%" then "dev%", and the adds must stay in this order.
      selection.add(
              "(search_index LIKE ? OR (SELECT COUNT(terms._id) FROM members_terms " +
              "JOIN terms ON members_terms.term_id = terms._id " +
              "AND members_terms.member_id = members._id AND terms.name LIKE ?) > 0)");
      selectionArgs.add("%" + query + "%");
      selectionArgs.add(query + "%");
    }
  
    @SuppressWarnings("unchecked")
    Map<Long, List<Long>> selectedTerms = (Map<Long, List<Long>>)args.getSerializable("selected_terms");
    // Ids within one group are alternatives, while groups are combined with AND. So {1:[2,3],
    // 5:[8]} keeps members tagged 2 or 3 that are also tagged 8. A null or empty map adds no
    // clause.
    if (selectedTerms != null && !selectedTerms.isEmpty()) {
      List<String> selectedTermsClauses = new ArrayList<String>(selectedTerms.size());
      for (List<Long> terms : selectedTerms.values()) {
        selectedTermsClauses.add("members._id in (SELECT member_id FROM members_terms fet " +
            "LEFT OUTER JOIN terms ft ON fet.term_id = ft._id " +
            "WHERE ft._id in (" + TextUtils.join(",", terms) + ") group by member_id)");
      }

      selection.add("members._id IN (SELECT members._id FROM members WHERE " +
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
    // The cast to HashMap makes the map Serializable; a Map of another class throws
    // ClassCastException.
    loaderArgs.putSerializable("selected_terms", (HashMap<Long,List<Long>>)selectedTerms);
    getLoaderManager().restartLoader(loaderId, loaderArgs, listLoader);
  }
}
