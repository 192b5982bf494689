package com.zenmebex.android.activities;

import com.zenmebex.android.data.configuration.SocialFeature;

/**
 * The activity feed: the social objects of every feature the activity_feed feature names.
 */
public class SocialListActivity extends PostListActivity {

  public SocialListActivity() {
    super("activity_feed");
  }

  @Override
  String[] getFeatureIds(SocialFeature feature) {
    return feature.featureIds();
  }
}
