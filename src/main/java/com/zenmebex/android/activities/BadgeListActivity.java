package com.zenmebex.android.activities;

import android.os.Bundle;

import com.zenmebex.android.R;

/**
 * The badges a player of the "gaming" feature can earn; opened from the leaderboard.
 */
public class BadgeListActivity extends FeatureActivity {

  public BadgeListActivity() {
    super("gaming", true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_badge_list);
  }
}
