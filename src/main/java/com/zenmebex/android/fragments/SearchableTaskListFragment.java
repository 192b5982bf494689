/*
 * Narrows the task list by a text query and term filters. onSearch and onFilterChanged write into
 * the shared loaderArgs bundle and restart the list loader. prepareQuery converts the bundle into
 * selection clauses and arguments. Each restart applies whatever query and filter were last
 * stored.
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

public class SearchableTaskListFragment extends AbstractTaskListFragment 
                                                implements ISearchActionObserver, TermFilterActivity.ITermFilterListener {

  Bundle loaderArgs = new Bundle(2);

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

  @Override
  protected void prepareQuery(Bundle args,
                              List<String> projection,
                              List<String> selection,
                              List<String> selectionArgs,
                              List<String> sortOrder) {
    String query = args.getString("query");
    if (!TextUtils.isEmpty(query)) {
      // This clause matches on the task's name rather than a search index, plus a prefix match on
      // linked term names. Query "run" binds "%run%" then "run%", in that order.
      selection.add("(name LIKE ? OR (SELECT COUNT(terms._id) FROM tasks_terms " +
              "JOIN terms ON tasks_terms.term_id = terms._id "+
              "AND tasks_terms.task_id = tasks._id AND terms.name LIKE ?) > 0)");
      selectionArgs.add("%" + query + "%");
      selectionArgs.add(query + "%");
    }
  
    @SuppressWarnings("unchecked")
    Map<Long, List<Long>> selectedTerms = (Map<Long, List<Long>>)args.getSerializable("selected_terms");
    // Ids within a group are alternatives and the groups are joined with AND, so a task must be
    // linked to at least one id from each group. A null or empty map adds no clause.
    if (selectedTerms != null && !selectedTerms.isEmpty()) {
      List<String> selectedTermsClauses = new ArrayList<String>(selectedTerms.size());
      for (List<Long> terms : selectedTerms.values()) {
        selectedTermsClauses.add("tasks._id in (SELECT task_id FROM tasks_terms fet " +
            "LEFT OUTER JOIN terms ft ON fet.term_id = ft._id " +
            "WHERE ft._id in (" + TextUtils.join(",", terms) + ") group by task_id)");
      }

      selection.add("tasks._id IN (SELECT tasks._id FROM tasks WHERE " +
          (TextUtils.join(" AND ", selectedTermsClauses)) + ")");
    }
  }
}
