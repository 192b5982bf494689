/*
 * Lists events with one tab per day, plus a search fragment. queryTabs asks the event provider for
 * the distinct days in start order, and each day serves as both the tab identifier and its label.
 * getTabFragment gives each day a PagedEventListFragment, which narrows its query to that day's
 * top-level events.
 */
package com.zenmebex.android.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zenmebex.android.R;
import com.zenmebex.android.data.providers.EventProvider;
import com.zenmebex.android.fragments.AbstractEventListFragment;
import com.zenmebex.android.fragments.SearchableEventListFragment;

import java.util.List;

public class EventListActivity extends SearchableFilterableTabBarActivity<SearchableEventListFragment> {

  public EventListActivity() {
    super("events", "event", R.menu.search_filter_menu, true);
  }

  @Override
  Cursor queryTabs() {
    // DISTINCT collapses events to their days; for example, ten events spread over two days give
    // two tabs.
    return getContentResolver()
      .query(
        EventProvider.getContentUri(getActiveGathering().getId()),
        new String[] { "DISTINCT day AS tab_identifier", "day AS tab_label" },
        null, null, "sort_starts_at ASC"
      );
  }

  @Override
  Fragment getTabFragment(String tabIdentifier, String tabLabel, Cursor tabInfo) {
    Fragment fragment = new PagedEventListFragment();
    Bundle arguments = new Bundle();

    arguments.putString("dayCondition", tabIdentifier);
    fragment.setArguments(arguments);

    return fragment;
  }

  @Override
  protected SearchableEventListFragment getSearchFragment() {
    return new SearchableEventListFragment();
  }

  public static final class PagedEventListFragment extends AbstractEventListFragment {
    @Override
    protected void prepareQuery(Bundle bundle, List<String> columns,
      List<String> selectors, List<String> arguments, List<String> sorters) {
      // container_id IS NULL keeps only events not nested in another event. The day from the
      // bundle binds to the placeholder.
      selectors.add("container_id IS NULL");
      selectors.add("day = ?");
      arguments.add(bundle.getString("dayCondition"));
    }

  }
}
