package com.zenmebex.android.activities;

import android.os.Bundle;

import com.zenmebex.android.R;
import com.zenmebex.android.fragments.CommentListFragment;

/**
 * All comments on one resource, with the form for a new one. Extras "title", "entity_id" and
 * "feature_type" are handed on to the fragment; the title names the screen.
 */
public class CommentListActivity extends FeatureActivity {

  public CommentListActivity() {
    super(null, false);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    featureType = getIntent().getStringExtra("feature_type");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_comment_list);
    String title = getIntent().getStringExtra("title");
    if (title != null) {
      setTitle(title);
    }

    // After recreation the fragment manager restores the fragment itself.
    if (savedInstanceState == null) {
      Bundle arguments = new Bundle(3);
      arguments.putString(CommentListFragment.TITLE, title);
      arguments.putLong(CommentListFragment.ENTITY_ID, getIntent().getLongExtra("entity_id", 0));
      arguments.putString(CommentListFragment.FEATURE_TYPE, featureType);
      CommentListFragment fragment = new CommentListFragment();
      fragment.setArguments(arguments);
      getSupportFragmentManager().beginTransaction().add(R.id.comment_list_fragment, fragment).commit();
    }
  }
}
