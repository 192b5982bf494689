/*
 * Shows the polls feature screen by inflating its layout; any behavior comes from that layout and
 * from FeatureActivity.
 */
package com.zenmebex.android.activities;

import android.os.Bundle;

import com.zenmebex.android.R;

public class PollListActivity extends FeatureActivity {

  public PollListActivity() {
    super("polls", true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.polls_view);
  }

}
