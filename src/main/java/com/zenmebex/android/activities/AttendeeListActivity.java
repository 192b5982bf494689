package com.zenmebex.android.activities;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.AttendeesFeature;
import com.zenmebex.android.data.configuration.GroupConfiguration;
import com.zenmebex.android.data.configuration.GroupList;
import com.zenmebex.android.data.providers.AttendeeProvider;
import com.zenmebex.android.data.providers.CategoryProvider;
import com.zenmebex.android.fragments.AbstractAttendeeListFragment;
import com.zenmebex.android.fragments.SearchableAttendeeListFragment;
import com.zenmebex.android.widget.SectionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Attendee list with one tab per supported grouping of the attendees feature, search and term
 * filters.
 */
public class AttendeeListActivity extends SearchableFilterableTabBarActivity<SearchableAttendeeListFragment> {

  public AttendeeListActivity() {
    super(0L, "attendees", "attendee", R.menu.search_filter_menu, true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    featureId = getIntent().getLongExtra("feature_id", 0L);
    super.onCreate(savedInstanceState);
  }

  @Override
  protected SearchableAttendeeListFragment getSearchFragment() {
    return new SearchableAttendeeListFragment();
  }

  @Override
  Cursor queryTabs() {
    return queryGroupTabs(this, getFeature(AttendeesFeature.class).getGroups(), filterResourceType);
  }

  @Override
  Fragment getTabFragment(String tabIdentifier, String label, Cursor cursor) {
    return groupTabFragment(new PagedAttendeeListFragment(), getFeature(AttendeesFeature.class).getGroups(), tabIdentifier, cursor);
  }

  /**
   * A categories grouping gives one tab per groupable category of the resource type; any other
   * grouping gives one tab. Columns: tab_identifier, tab_label, source.
   */
  static Cursor queryGroupTabs(FeatureActivity activity, GroupList groups, String resourceType) {
    List<Cursor> cursors = new ArrayList<>();
    for (GroupConfiguration group : groups != null ? groups : new GroupList()) {
      if (group.isCategories()) {
        cursors.add(activity.getContentResolver().query(
            CategoryProvider.getContentUri(activity.getActiveGathering().getId()),
            new String[]{"_id AS tab_identifier", "name AS tab_label", "'categories' AS source"},
            "resource_types LIKE ? AND groupable = 1", new String[]{"%" + resourceType + "%"}, null));
      } else {
        MatrixCursor cursor = new MatrixCursor(new String[]{"tab_identifier", "tab_label", "source"});
        cursor.addRow(new Object[]{group.getIdentifier(), group.getLabel(), group.getSource()});
        cursors.add(cursor);
      }
    }
    return new MergeCursor(cursors.toArray(new Cursor[0]));
  }

  /**
   * Category tabs are identified by the category id, so their grouping is the categories one and
   * the id goes into the arguments.
   */
  static Fragment groupTabFragment(Fragment fragment, GroupList groups, String tabIdentifier, Cursor cursor) {
    Bundle args = new Bundle(2);
    GroupConfiguration group = groups.get(tabIdentifier);
    if (group == null) {
      for (GroupConfiguration categories : groups) {
        if (categories.isCategories()) group = categories;
      }
      args.putLong("category_id", cursor.getLong(0));
    }
    args.putParcelable("group_configuration", group);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Adds the grouping's columns, filter and order to a person list query and returns the section
   * manager that heads its groups: by category, organization or first letter of the name.
   */
  static SectionManager prepareGroupQuery(Bundle args, String termGroupName, String organizationGroupName,
                                          List<String> projection, List<String> selection, List<String> sortOrder) {
    GroupConfiguration group = args == null ? null : (GroupConfiguration) args.getParcelable("group_configuration");
    if (group == null) {
      return SectionManager.NULL;
    } else if (group.isCategories()) {
      projection.add(termGroupName);
      selection.add("group_category_id = " + args.getLong("category_id"));
      sortOrder.add(0, "group_terms.position, group_terms.name");
      return SectionManager.createSectionManager(group.getType(), "group_name");
    } else if (group.isNamed("organization")) {
      projection.add(organizationGroupName);
      sortOrder.add(0, "sort_organization");
      return SectionManager.createSectionManager(group.getType(), "group_name");
    } else if (group.isNamed("name")) {
      projection.add("sort_name");
      return SectionManager.createSectionManager(group.getType(), "sort_name");
    }
    // Other groupings list everyone by name, without sections.
    return SectionManager.NULL;
  }

  public static class PagedAttendeeListFragment extends AbstractAttendeeListFragment {
    @Override
    protected void prepareQuery(Bundle args, List<String> projection, List<String> selections,
                                List<String> selectionArgs, List<String> sortOrder) {
      sectionManager = prepareGroupQuery(args, AttendeeProvider.Columns.TERM_GROUP_NAME,
          AttendeeProvider.Columns.ORGANIZATION_GROUP_NAME, projection, selections, sortOrder);
    }
  }
}
