package com.zenmebex.android.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.MembersFeature;
import com.zenmebex.android.data.providers.MemberProvider;
import com.zenmebex.android.fragments.AbstractMemberListFragment;
import com.zenmebex.android.fragments.SearchableMemberListFragment;

import java.util.List;

/**
 * Member list with the tabs of the members feature's groupings, search and term filters.
 */
public class MemberListActivity extends SearchableFilterableTabBarActivity<SearchableMemberListFragment> {

  public MemberListActivity() {
    super(0L, "members", "member", R.menu.search_filter_menu, true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    featureId = getIntent().getLongExtra("feature_id", 0L);
    super.onCreate(savedInstanceState);
  }

  @Override
  protected SearchableMemberListFragment getSearchFragment() {
    return new SearchableMemberListFragment();
  }

  @Override
  Cursor queryTabs() {
    return AttendeeListActivity.queryGroupTabs(this, getFeature(MembersFeature.class).getGroups(), filterResourceType);
  }

  @Override
  Fragment getTabFragment(String tabIdentifier, String label, Cursor cursor) {
    return AttendeeListActivity.groupTabFragment(new PagedMemberListFragment(),
        getFeature(MembersFeature.class).getGroups(), tabIdentifier, cursor);
  }

  public static class PagedMemberListFragment extends AbstractMemberListFragment {
    @Override
    protected void prepareQuery(Bundle args, List<String> projection, List<String> selections,
                                List<String> selectionArgs, List<String> sortOrder) {
      sectionManager = AttendeeListActivity.prepareGroupQuery(args, MemberProvider.Columns.TERM_GROUP_NAME,
          MemberProvider.Columns.ORGANIZATION_GROUP_NAME, projection, selections, sortOrder);
    }
  }
}
