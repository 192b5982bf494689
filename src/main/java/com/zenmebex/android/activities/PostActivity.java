/*
 * Shows one post's social detail screen. The post and feature ids come from the intent, the title
 * comes from the feature's label, and the SocialFeature flags decide whether liking is passed to
 * the SocialFeatureFragment and whether the comment form appears. A SocialWebSocketManager is
 * created in each onStart and unbound in onStop.
 */
package com.zenmebex.android.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.SocialFeature;
import com.zenmebex.android.data.websockets.SocialWebSocketManager;
import com.zenmebex.android.fragments.SocialFeatureFragment;
import com.zenmebex.android.widget.NewCommentForm;

public class PostActivity extends FeatureActivity {
  long entityId;
  SocialWebSocketManager socialWebSocketManager;

  public PostActivity() {
    super("posts", true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.post_view);

    entityId = getIntent().getLongExtra("post_id", 0);
    // Sets the inherited featureId from the intent, or 0 when it is missing, before getFeature
    // reads it.
    featureId = getIntent().getLongExtra("feature_id", 0);

    if (featureId > 0) {
      setTitle(getFeatures().get(featureId).getLabel());
    }

    SocialFeature feature = getFeature(SocialFeature.class);

    boolean allowCommenting = feature.allowCommenting();
    boolean allowLiking = feature.allowLiking();

    final Bundle args = new Bundle();
    final FragmentManager fm = getSupportFragmentManager();
    final String tag = SocialFeatureFragment.class.getSimpleName();
    // An existing tagged fragment is reused after recreation, and only a new one gets the
    // arguments.
    Fragment fragment = fm.findFragmentByTag(tag);

    if (fragment == null) {
      fragment = new SocialFeatureFragment();
      args.putLong("entityId", entityId);
      args.putLong("featureId", featureId);
      args.putBoolean("allowLiking", allowLiking);
      fragment.setArguments(args);
    }

    View newCommentFormView = findViewById(R.id.new_comment_form_view);
    newCommentFormView.setVisibility(allowCommenting ? View.VISIBLE : View.GONE);

    if (allowCommenting) {
      // The form is built on the view here, with no reference to it kept.
      new NewCommentForm(this, newCommentFormView, featureType, entityId);
    }

    fm.beginTransaction().replace(R.id.social_list_fragment, fragment, tag).commit();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // A fresh manager is made on every start, matching the unbind in onStop.
    socialWebSocketManager = new SocialWebSocketManager(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    socialWebSocketManager.unbindSocketEvents();
  }
}
