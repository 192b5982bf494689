/*
 * Narrows the video list by a text query and term filters. onSearch and onFilterChanged write into
 * the shared loaderArgs bundle and restart the loader with adapterLoader as the callbacks.
 * prepareQuery turns that bundle into selection clauses and arguments. Both keys persist, so each
 * restart combines the latest query with the latest filter.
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

public class SearchableVideoListFragment extends AbstractVideoListFragment
                                                implements ISearchActionObserver, TermFilterActivity.ITermFilterListener {

  Bundle loaderArgs = new Bundle(2);

  @Override
  public void onSearch(String query) {
    loaderArgs.putString("query", query);
    getLoaderManager().restartLoader(loaderId, loaderArgs, adapterLoader);
  }

  @Override
  public void onFilterChanged(Map<Long, List<Long>> selectedTerms) {
    // The HashMap cast makes the map Serializable for the bundle; any other Map class throws
    // ClassCastException.
    loaderArgs.putSerializable("selected_terms", (HashMap<Long,List<Long>>)selectedTerms);
    getLoaderManager().restartLoader(loaderId, loaderArgs, adapterLoader);
  }

  @Override
  protected void prepareQuery(Bundle args,
                              List<String> projection,
                              List<String> selection,
                              List<String> selectionArgs,
                              List<String> sortOrder) {
    String query = args.getString("query");
    if (!TextUtils.isEmpty(query)) {
      // Three placeholders, bound in order: substring matches on name and description, then a
      // prefix match on linked term names. Query "intro" binds "%intro%", "%intro%", "intro%".
      selection.add("(name LIKE ? OR description LIKE ? OR (SELECT COUNT(terms._id) FROM videos_terms " +
              "JOIN terms ON videos_terms.term_id = terms._id AND videos_terms.video_id = videos._id " +
              "AND terms.name LIKE ?) > 0)");
      selectionArgs.add("%" + query + "%");
      selectionArgs.add("%" + query + "%");
      selectionArgs.add(query + "%");
    }
  
    @SuppressWarnings("unchecked")
    Map<Long, List<Long>> selectedTerms = (Map<Long, List<Long>>)args.getSerializable("selected_terms");
    // Each group needs at least one of its ids on the video, and every group must be satisfied
    // because the clauses are joined with AND. A null or empty map adds nothing.
    if (selectedTerms != null && !selectedTerms.isEmpty()) {
      List<String> selectedTermsClauses = new ArrayList<String>(selectedTerms.size());
      for (List<Long> terms : selectedTerms.values()) {
        selectedTermsClauses.add("videos._id in (SELECT video_id FROM videos_terms fet " +
            "LEFT OUTER JOIN terms ft ON fet.term_id = ft._id " +
            "WHERE ft._id in (" + TextUtils.join(",", terms) + ") group by video_id)");
      }

      selection.add("videos._id IN (SELECT videos._id FROM videos WHERE " +
          (TextUtils.join(" AND ", selectedTermsClauses)) + ")");
    }
  }
}
