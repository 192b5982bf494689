/*
 * Searchable screen that hosts SearchableLeaderboardFragment with the leaderboard menu and layout.
 * It supplies a tracking path for the active gathering, and its badges menu item opens
 * BadgeListActivity.
 */
package com.zenmebex.android.activities;

import android.content.Intent;
import android.view.MenuItem;

import com.zenmebex.android.R;
import com.zenmebex.android.fragments.SearchableLeaderboardFragment;

import java.util.Locale;

public class LeaderboardActivity extends SearchableActivity<SearchableLeaderboardFragment> {
    public LeaderboardActivity() {
        super("gaming", R.menu.leaderboard_menu, R.layout.leaderboard_view, true);
    }

    @Override
    String getTrackingPath() {
        // Locale.US keeps the digits ASCII on any device locale; gathering id 5 gives
        // "/apps/2703/gatherings/5/leaderboard".
        return String.format(Locale.US, "/apps/%d/gatherings/%d/leaderboard", 2703, getActiveGathering().getId());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_action_badges:
                startActivity(new Intent(this, BadgeListActivity.class));
                return true;
            default:
                // Any other menu item is handled by the base class.
                return super.onOptionsItemSelected(item);
        }
    }
}
