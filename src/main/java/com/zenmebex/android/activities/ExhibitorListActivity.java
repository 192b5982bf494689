/*
 * Lists exhibitors in tabs built from the exhibitors feature's group configuration, plus a search
 * fragment. queryTabs turns each supported group into cursor rows and merges them: one row per
 * groupable category for a category group, or a single row taken from the configuration otherwise.
 * getTabFragment maps a tab row back to its group and passes it to PagedExhibitorListFragment.
 * That fragment's prepareQuery adds the columns, filters, sort order and section manager for the
 * grouping. Feature id and type are read from the intent before super.onCreate when not already
 * set.
 */
package com.zenmebex.android.activities;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ExhibitorsFeature;
import com.zenmebex.android.data.configuration.GroupConfiguration;
import com.zenmebex.android.data.providers.CategoryProvider;
import com.zenmebex.android.fragments.AbstractExhibitorListFragment;
import com.zenmebex.android.fragments.SearchableExhibitorListFragment;
import com.zenmebex.android.widget.SectionManager;

import java.util.ArrayList;
import java.util.List;

public class ExhibitorListActivity
    extends SearchableFilterableTabBarActivity<SearchableExhibitorListFragment> {

  public ExhibitorListActivity() {
    super(0L, null, "exhibitor", R.menu.search_filter_menu, true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    if (featureId == 0L) {
      this.featureId = getIntent().getLongExtra("feature_id", 0L);
    }

    if (featureType == null) {
      this.featureType = getIntent().getStringExtra("feature_type");
    }

    super.onCreate(savedInstanceState);
  }

  @Override
  Cursor queryTabs() {
    ExhibitorsFeature exhibitorsFeature = getFeature(ExhibitorsFeature.class);
    List<Cursor> cursors = new ArrayList<Cursor>(exhibitorsFeature.getGroups().size());

    for (GroupConfiguration group : exhibitorsFeature.getGroups()) {
      // A group gets no tab unless its source is favorites or categories, or its name is name,
      // sponsor_level or location.
      if (!isSupportedGrouping(group)) {
        continue;
      }

      // Each matching category becomes one tab, with _id as identifier, name as label and
      // 'categories' as source. The pattern wraps filterResourceType in % on both sides; for
      // example, "exhibitor" becomes "%exhibitor%".
      if (group.isCategories()) {
        cursors.add(
            getContentResolver()
                .query(
                    CategoryProvider.getContentUri(getActiveGathering().getId()),
                    new String[]{
                        "_id AS tab_identifier",
                        "name AS tab_label",
                        "'categories' AS source"
                    },
                    "resource_types LIKE ? AND groupable = 1",
                    new String[]{String.format("%%%s%%", filterResourceType)}, null
                )
        );
      } else {
        MatrixCursor configuration = new MatrixCursor(
            new String[]{"tab_identifier", "tab_label", "source"});
        configuration
            .addRow(new Object[]{group.getIdentifier(), group.getLabel(), group.getSource()});
        cursors.add(configuration);
      }
    }

    // Tabs follow the configured group order. With no supported groups, the merged cursor has no
    // rows.
    return new MergeCursor(cursors.toArray(new Cursor[cursors.size()]));
  }

  boolean isSupportedGrouping(GroupConfiguration group) {
    String name = group.getName();
    String source = group.getSource();

    boolean favorites = "favorites".equals(source);
    boolean categories = "categories".equals(source);
    boolean byName = "name".equals(name);
    boolean bySponsorLevel = "sponsor_level".equals(name);
    boolean byLocation = "location".equals(name);

    return byName || bySponsorLevel || byLocation || favorites || categories;
  }

  @Override
  Fragment getTabFragment(String tabIdentifier, String tabLabel, Cursor tabInfo) {
    Fragment fragment = new PagedExhibitorListFragment();
    Bundle arguments = new Bundle(2);

    ExhibitorsFeature exhibitorsFeature = getFeature(ExhibitorsFeature.class);
    GroupConfiguration group =
        exhibitorsFeature.getGroups().get(tabIdentifier);

    // A category tab's identifier is a category _id, which matches no group key. So the group is
    // found through the row's source column instead, and the category id is passed along.
    if (group == null) {
      // The group has actually just been grabbed from the result set
      String source = tabInfo.getString(2);
      group = exhibitorsFeature.getGroups().get(source);

      if (source.equals("categories")) {
        // Column 0 is tab_identifier, which for category rows holds the category _id.
        arguments.putLong("category_id", tabInfo.getLong(0));
      }
    }

    arguments.putParcelable("group_configuration", group);
    fragment.setArguments(arguments);

    return fragment;
  }

  @Override
  protected SearchableExhibitorListFragment getSearchFragment() {
    return new SearchableExhibitorListFragment();
  }

  public static class PagedExhibitorListFragment extends AbstractExhibitorListFragment {


    @Override
    protected void prepareQuery(Bundle bundle, List<String> columns, List<String> selectors,
        List<String> arguments, List<String> sorters) {
      GroupConfiguration group = (GroupConfiguration) bundle.getParcelable("group_configuration");

      // Without a group, no query terms are added and sectionManager keeps its previous value.
      if (group == null) {
        return;
      }

      if (group.isFavorites()) {
        sectionManager = SectionManager.createSectionManager(group.getType(), "name");
        // The correlated subquery gives 1 only for a favorite exhibitor record whose removed_at is
        // null, and NULL otherwise, so the filter keeps only favorited exhibitors.
        columns.add(
            "(SELECT 1 FROM favorite_resources fr WHERE fr.entity_id = exhibitors._id AND fr.kind = 'exhibitor' AND fr.removed_at IS NULL) AS favorite"
        );
        selectors.add("favorite = 1");
      } else if (group.isAssociation("sponsor_level")) {
        sectionManager =
            SectionManager.createSectionManager(group.getType(), "sponsor_level_name");
        columns.add("sponsor_level_name");
        // Exhibitors without a level get 99999999, so they sort after every ranked level.
        // Inserting at index 0 puts this sort ahead of any existing sorters.
        columns.add(
            "CASE WHEN sponsor_level IS NULL THEN 99999999 ELSE sponsor_level END AS sponsor_level"
        );
        sorters.add(0, "sponsor_level");
      } else if (group.isAssociation("location")) {
        sectionManager = SectionManager.createSectionManager(group.getType(), "location_name");
        columns.add(
            "(SELECT name FROM locations WHERE locations._id = exhibitors.location_id LIMIT 1) AS location_name"
        );
        // Exhibitors with a location sort first (0 before 1), then by location name.
        sorters.add(0, "CASE WHEN location_id IS NULL THEN 1 ELSE 0 END");
        sorters.add(1, "location_name ASC");
      } else if (group.isCategories()) {
        sectionManager = SectionManager.createSectionManager(group.getType(), "group_name");
        columns.add(
            "group_terms.name AS group_name, group_terms.category_id AS group_category_id");
        // The bundle's category_id, which is 0 when absent, limits rows to that tab's category.
        selectors.add("group_category_id = " + bundle.getLong("category_id"));
        sorters.add(0, "group_terms.position, group_terms.name");
      } else if (group.isAttribute()) {
        sectionManager = SectionManager.createSectionManager(group.getType(), group.getName());
      } else {
        // Any other grouping adds no columns, filters or sorters.
        sectionManager = SectionManager.NULL;
      }
    }
  }
}
