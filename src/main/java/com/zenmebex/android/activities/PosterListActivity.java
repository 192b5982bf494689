package com.zenmebex.android.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.zenmebex.android.R;
import com.zenmebex.android.action_providers.SearchActionProvider;
import com.zenmebex.android.fragments.SearchablePosterListFragment;

/**
 * The "posters" feature: events of type poster, sectioned by day, with a search that narrows the
 * same list.
 */
public class PosterListActivity extends FeatureActivity {

  SearchablePosterListFragment posterListFragment;

  public PosterListActivity() {
    super("posters", true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_poster_list);
    posterListFragment = (SearchablePosterListFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.speakers_menu, menu);
    MenuItem actionItem = menu.findItem(R.id.action_search);
    SearchActionProvider actionProvider = new SearchActionProvider(this, actionItem);
    actionProvider.setSearchObserver(posterListFragment);
    actionProvider.setHint(R.string.hint_search);
    return super.onCreateOptionsMenu(menu);
  }
}
