/*
 * Narrows the event list by a text query and term filters, and groups rows by day. onCreate
 * creates the argument bundle and a ValueSectionManager keyed on "day". onSearch and
 * onFilterChanged write into that bundle and restart the loader, and prepareQuery converts it into
 * selection clauses. The bundle exists only after onCreate, so the search and filter callbacks
 * need onCreate to have run first.
 */
package com.zenmebex.android.fragments;

import android.os.Bundle;
import android.text.TextUtils;

import com.zenmebex.android.action_providers.ISearchActionObserver;
import com.zenmebex.android.activities.TermFilterActivity;
import com.zenmebex.android.widget.ValueSectionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchableEventListFragment extends AbstractEventListFragment
                                                    implements ISearchActionObserver, TermFilterActivity.ITermFilterListener {
  Bundle queryArgs;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    queryArgs = new Bundle(2);

    // Sections rows by the "day" column, which prepareQuery always adds to the projection.
    this.sectionManager = new ValueSectionManager("day");
  }

  @Override
  public void onSearch(String query) {
    queryArgs.putString("query", query);
    getLoaderManager().restartLoader(loaderId, queryArgs, listLoader);
  }

  @Override
  public void onFilterChanged(Map<Long, List<Long>> selectedTerms) {
    // The cast to HashMap makes the map Serializable for the bundle; a Map of another class throws
    // ClassCastException.
    queryArgs.putSerializable("selected_terms", (HashMap<Long,List<Long>>)selectedTerms);
    getLoaderManager().restartLoader(loaderId, queryArgs, listLoader);
  }

  @Override
  protected void prepareQuery(Bundle args,
                              List<String> projection,
                              List<String> selection,
                              List<String> selectionArgs,
                              List<String> sortOrder) {
    // Added unconditionally, even with no search or filter active, so every cursor has the column
    // the section manager groups on.
    projection.add("day");

    String query = args.getString("query");
    boolean shouldQuery = !TextUtils.isEmpty(query);

    @SuppressWarnings("unchecked")
    Map<Long, List<Long>> selectedTerms = (Map<Long, List<Long>>)args.getSerializable("selected_terms");
    boolean shouldFilter = false;
    if (selectedTerms!= null && !selectedTerms.isEmpty()) {
      shouldFilter = true;
    }

    if (shouldQuery || shouldFilter) {

      if (shouldQuery) {
        // Four placeholders, bound in the order below: substring matches on search_index,
        // speaker_names and location_name, then a prefix match on term names. Query "key" binds
        // "%key%" three times and then "key%".
        selection.add("(search_index LIKE ? OR speaker_names LIKE ? OR location_name LIKE ? " +
            "OR (SELECT COUNT(terms._id) FROM events_terms " +
            "JOIN terms ON events_terms.term_id = terms._id AND events_terms.event_id = events._id " +
            "AND terms.name LIKE ?) > 0)");
        selectionArgs.add("%" + query + "%");
        selectionArgs.add("%" + query + "%");
        selectionArgs.add("%" + query + "%");
        selectionArgs.add(query + "%");
      }

      if (shouldFilter) {
        // One subquery per term group, with the ids inside a group as alternatives and the groups
        // combined with AND. An event must therefore carry at least one id from every group.
        List<String> tagClauses = new ArrayList<String>(selectedTerms.size());
        for (List<Long> terms : selectedTerms.values()) {
          tagClauses.add("events._id in (SELECT event_id FROM events_terms fet " +
              "LEFT OUTER JOIN terms ft ON fet.term_id = ft._id " +
              "WHERE ft._id in (" + TextUtils.join(",", terms) + ") group by event_id)");
        }

        selection.add("events._id IN (SELECT events._id FROM events WHERE " +
            (TextUtils.join(" AND ", tagClauses)) + ")");
      }
    }
  }
}
