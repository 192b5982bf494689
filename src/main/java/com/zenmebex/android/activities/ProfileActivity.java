package com.zenmebex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.GatheringConfiguration;
import com.zenmebex.android.data.configuration.ProfileFeature;
import com.zenmebex.android.fragments.AttendeeProfileFragment;
import com.zenmebex.android.fragments.MemberProfileFragment;
import com.zenmebex.android.fragments.NoProfileFragment;

/**
 * The user's own profile: the member or attendee profile, whichever the gathering syncs, or a
 * plain screen when the user has none. Member profiles can be edited, or created where allowed.
 */
public class ProfileActivity extends FeatureActivity {
  boolean memberProfile;
  boolean hasProfile;

  public ProfileActivity() {
    super("profile", true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_profile);
  }

  /**
   * Chosen on every resume, so a profile created or edited meanwhile is shown.
   */
  @Override
  protected void onResumeFragments() {
    super.onResumeFragments();
    GatheringConfiguration configuration = getGatheringConfiguration();
    memberProfile = configuration.isDependentResource("member_profile");
    hasProfile = getGDApplication().isAuthenticated() && getGDApplication().userProfile().size() > 0;
    Class<? extends Fragment> fragmentClass = NoProfileFragment.class;
    if (hasProfile && memberProfile) {
      fragmentClass = MemberProfileFragment.class;
    } else if (hasProfile && configuration.isDependentResource("attendee_profile")) {
      fragmentClass = AttendeeProfileFragment.class;
    }
    Fragment current = getSupportFragmentManager().findFragmentById(R.id.profile_fragment);
    if (current == null || current.getClass() != fragmentClass) {
      try {
        getSupportFragmentManager().beginTransaction().replace(R.id.profile_fragment, fragmentClass.newInstance()).commit();
      } catch (InstantiationException | IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }
    invalidateOptionsMenu();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.profile_menu, menu);
    ProfileFeature feature = getFeature(ProfileFeature.class);
    menu.findItem(R.id.menu_action_edit).setVisible(memberProfile && getGDApplication().isAuthenticated()
        && (hasProfile || feature.profilesCreatable()));
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_action_edit) {
      startActivity(new Intent(this, MemberProfileEditActivity.class));
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
