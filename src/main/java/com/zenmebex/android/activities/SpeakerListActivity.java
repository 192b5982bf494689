/*
 * Shows the speaker list screen. The layout holds a SpeakerListFragment, which is looked up after
 * setContentView and kept as the search observer. When the options menu is built, a
 * SearchActionProvider is attached to the search item, given that observer and a search hint.
 */
package com.zenmebex.android.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.zenmebex.android.R;
import com.zenmebex.android.action_providers.ISearchActionObserver;
import com.zenmebex.android.action_providers.SearchActionProvider;
import com.zenmebex.android.fragments.SpeakerListFragment;

public class SpeakerListActivity extends FeatureActivity {

	ISearchActionObserver searchActionObserver;

	public SpeakerListActivity() {
		super("speakers", false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.speakers_view);

		// The cast throws if the fragment is not a SpeakerListFragment; if no fragment has this
		// id, the field stays null.
		searchActionObserver = (SpeakerListFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.speakers_menu, menu);

		MenuItem actionItem = menu.findItem(R.id.action_search);
		SearchActionProvider actionProvider = new SearchActionProvider(this, actionItem);
		actionProvider.setSearchObserver(searchActionObserver);
		actionProvider.setHint(R.string.hint_search);

		return super.onCreateOptionsMenu(menu);
	}
}
