package com.zenmebex.android.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.SocialFeature;
import com.zenmebex.android.data.websockets.SocialWebSocketManager;
import com.zenmebex.android.fragments.SocialListFragment;

/**
 * Lists the posts of this activity's feature, with an add button when the feature allows
 * creating.
 */
public class PostListActivity extends FeatureActivity {
  SocialWebSocketManager socialWebSocketManager;

  public PostListActivity() {
    this("posts");
  }

  PostListActivity(String featureType) {
    super(featureType, true);
  }

  /**
   * The features whose social objects this list shows.
   */
  String[] getFeatureIds(SocialFeature feature) {
    return new String[]{String.valueOf(feature.getId())};
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.photos_view);

    final SocialFeature feature = getFeature(SocialFeature.class);
    final FragmentManager fm = getSupportFragmentManager();
    final String tag = SocialListFragment.class.getSimpleName();
    // A restored fragment keeps its arguments, so only a new one gets them.
    Fragment fragment = fm.findFragmentByTag(tag);
    if (fragment == null) {
      Bundle args = new Bundle();
      fragment = new SocialListFragment();
      args.putString("featureType", featureType);
      args.putStringArray("featureIds", getFeatureIds(feature));
      args.putBoolean("allowLiking", feature.allowLiking());
      fragment.setArguments(args);
    }
    fm.beginTransaction().replace(R.id.social_list_fragment, fragment, tag).commit();

    if (feature.allowCreating()) {
      addFAB(feature.getId());
    }
  }

  private void addFAB(long composeFeatureId) {
    final ColorMap colors = getGatheringDesign().getColors();
    FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.action_button);
    fab.setBackgroundTintList(ColorStateList.valueOf(colors.getColor("button_bg")));
    fab.setVisibility(View.VISIBLE);
    fab.bringToFront();
    Drawable drawable = getResources().getDrawable(R.drawable.ab_icon_add, getTheme()).mutate();
    drawable.setColorFilter(colors.getColor(ColorMap.TextColor.BUTTON), PorterDuff.Mode.SRC_ATOP);
    fab.setImageDrawable(drawable);
    // Visitors who are not logged in go to identification instead of the composer.
    fab.setOnClickListener(view -> {
      if (getGDApplication().getIdentification().isAuthenticated()) {
        startActivity(new Intent(this, SocialComposeActivity.class).putExtra("feature_id", composeFeatureId));
      } else {
        startActivity(new Intent(this, VisitorIdentificationActivity.class));
      }
    });
  }

  @Override
  protected void onStart() {
    super.onStart();
    socialWebSocketManager = new SocialWebSocketManager(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    socialWebSocketManager.unbindSocketEvents();
  }
}
