/*
 * Shows the maps feature's list screen by inflating the maps_view layout under the maps feature
 * type.
 */
package com.zenmebex.android.activities;

import android.os.Bundle;

import com.zenmebex.android.R;

public class MapListActivity extends FeatureActivity {

  public MapListActivity() {
    super("maps", true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.maps_view);
  }
}
