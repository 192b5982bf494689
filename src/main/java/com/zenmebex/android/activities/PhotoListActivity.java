/*
 * Lists the photos of the current photos feature in a SocialListFragment. If the feature allows
 * creating, it shows a themed add button that opens the compose screen, or the identification
 * screen for visitors who are not authenticated. The grid menu action opens ImageActivity with the
 * same feature ids. A socket manager lives from onStart to onStop.
 */
package com.zenmebex.android.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.SocialFeature;
import com.zenmebex.android.data.websockets.SocialWebSocketManager;
import com.zenmebex.android.fragments.ImageGridFragment;
import com.zenmebex.android.fragments.SocialListFragment;

public class PhotoListActivity extends FeatureActivity {

  /**
   * Holds the single feature id as a string array; the list fragment and the grid screen both get
   * it.
   */
  private String[] featureIds;
  SocialWebSocketManager socialWebSocketManager;

  public PhotoListActivity() {
    super("photos", true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.photos_view);

    // The feature is looked up by this activity's feature type, as a SocialFeature.
    final SocialFeature feature = getFeatures().get(featureType, SocialFeature.class);

    featureIds = new String[] { String.valueOf(feature.getId()) };

    boolean allowCreating = feature.allowCreating();
    boolean allowLiking = feature.allowLiking();

    final FragmentManager fm = getSupportFragmentManager();
    final String tag = SocialListFragment.class.getSimpleName();
    Fragment fragment = fm.findFragmentByTag(tag);

    // A fragment kept across recreation is reused as it is; only a new one gets the arguments.
    if (fragment == null) {
      Bundle args = new Bundle();
      fragment = new SocialListFragment();
      args.putString("featureType", featureType);
      args.putStringArray("featureIds", featureIds);
      args.putBoolean("allowLiking", allowLiking);
      fragment.setArguments(args);
    }

    fm.beginTransaction().replace(R.id.social_list_fragment, fragment, tag).commit();

    if (allowCreating) {
      addFAB();
    }
  }

  /**
   * Tints the button and its icon with the gathering's colors, shows it on top of the content and
   * sets its click handling.
   */
  private void addFAB() {
    final ColorMap colors = getGatheringDesign().getColors();
    final PhotoListActivity activity = this;
    FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.action_button);
    fab.setBackgroundTintList(ColorStateList.valueOf(colors.getColor("button_bg")));
    fab.setVisibility(View.VISIBLE);
    fab.bringToFront();

    // mutate() keeps the color filter from changing other users of the same drawable resource.
    Drawable drawable = getResources().getDrawable(R.drawable.ab_icon_add, getTheme()).mutate();
    drawable.setColorFilter(colors.getColor(ColorMap.TextColor.BUTTON), PorterDuff.Mode.SRC_ATOP);
    fab.setImageDrawable(drawable);

    fab.setOnClickListener(view -> {
      // Authenticated users go straight to composing with this feature's id; other users are sent
      // to identification instead.
      if (activity.getGDApplication().getIdentification().isAuthenticated()) {
        Intent i = new Intent(activity, SocialComposeActivity.class);
        i.putExtra("feature_id", activity.getFeature().getId());
        activity.startActivity(i);
      } else {
        activity.startActivity(new Intent(activity, VisitorIdentificationActivity.class));
      }
    });
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.photos_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_action_grid:
        onImageGridClick();
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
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

  public void onImageGridClick() {
    Intent i = new Intent(this, ImageActivity.class);
    // Passes ImageGridFragment.INDEX under this key, along with the feature ids for the grid.
    i.putExtra("com.zenmebex.android.FRAGMENT_INDEX", ImageGridFragment.INDEX);
    i.putExtra("featureIds", this.featureIds);
    startActivity(i);
  }
}
