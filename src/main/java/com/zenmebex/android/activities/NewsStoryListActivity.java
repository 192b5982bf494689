/*
 * Shows news stories in tabs, one tab per supported grouping of the feature, plus search through
 * SearchableNewsStoryListFragment. queryTabs builds one cursor of tab rows (identifier, label,
 * source): a "categories" grouping adds one row per groupable category and any other supported
 * grouping adds a single row, all merged in group order. getTabFragment turns each row into a
 * PagedNewsStoryListFragment carrying its GroupConfiguration and, for category tabs, the category
 * id. That fragment's prepareQuery then picks the sections and sort order for the grouping.
 */
package com.zenmebex.android.activities;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.GroupConfiguration;
import com.zenmebex.android.data.configuration.NewsStoryFeature;
import com.zenmebex.android.data.providers.CategoryProvider;
import com.zenmebex.android.fragments.AbstractNewsStoryListFragment;
import com.zenmebex.android.fragments.SearchableNewsStoryListFragment;
import com.zenmebex.android.widget.SectionManager;

import java.util.ArrayList;
import java.util.List;

public class NewsStoryListActivity extends SearchableFilterableTabBarActivity<SearchableNewsStoryListFragment> {

    public NewsStoryListActivity() {
        super(0, null, "news_story", R.menu.search_filter_menu, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Intent values are used only when the fields are still unset, and they are read before
        // super.onCreate so the superclass sees them.
        if (featureId == 0) {
            featureId = getIntent().getLongExtra("feature_id", 0);
        }

        if (featureType == null) {
            featureType = getIntent().getStringExtra("feature_type");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    Fragment getTabFragment(String tabIdentifier, String tabLabel, Cursor c) {
        Fragment newFragment = new PagedNewsStoryListFragment();

        Bundle data = new Bundle(2);

        NewsStoryFeature feature = getFeature(NewsStoryFeature.class);
        // A row from a single grouping is found by its own identifier. A category row's identifier
        // is the category _id, so when that lookup finds nothing the row's source column (index 2)
        // is used instead. For example, the row ("12", "Sports", "categories") gets the
        // "categories" configuration and category_id 12 from column 0.
        GroupConfiguration configuration = feature.getGroups().get(tabIdentifier);

        if (configuration == null) {
            String source = c.getString(2);

            configuration = feature.getGroups().get(source);

            if (source.equals("categories")) {
                data.putLong("category_id", c.getLong(0));
            }
        }

        data.putParcelable("group_configuration", configuration);

        newFragment.setArguments(data);

        return newFragment;
    }

    @Override
    protected SearchableNewsStoryListFragment getSearchFragment() {
        return new SearchableNewsStoryListFragment();
    }

    @Override
    Cursor queryTabs() {
        NewsStoryFeature feature = getFeature(NewsStoryFeature.class);

        // Sized to the number of groups; unsupported groupings add no cursor.
        List<Cursor> cursors = new ArrayList<>(feature.getGroups().size());

        for (GroupConfiguration configuration : feature.getGroups()) {
            if (!isSupportedGrouping(configuration)) continue;

            if (configuration.isCategories()) {
                // Only categories whose resource_types contains filterResourceType as a substring
                // and that are marked groupable become tabs; "%%%s%%" wraps the value in LIKE
                // wildcards.
                cursors.add(getContentResolver().query(CategoryProvider.getContentUri(getActiveGathering().getId()),
                        new String[] { "_id AS tab_identifier", "name AS tab_label", "'categories' AS source" },
                        "resource_types LIKE ? AND groupable = 1",
                        new String[] { String.format("%%%s%%", filterResourceType) }, null));
            } else {
                MatrixCursor cursor = new MatrixCursor(new String[] { "tab_identifier", "tab_label", "source" });
                cursor.addRow(new Object[] { configuration.getIdentifier(), configuration.getLabel(), configuration.getSource() });
                cursors.add(cursor);
            }
        }

        // MergeCursor puts the cursors one after another, so tab order follows the group order.
        return new MergeCursor(cursors.toArray(new Cursor[cursors.size()]));
    }

    /**
     * Only the title and published_at attributes and category groupings get tabs; all others are
     * skipped by queryTabs.
     */
    boolean isSupportedGrouping(GroupConfiguration configuration) {
        String name = configuration.getName();
        String source = configuration.getSource();

        return "title".equals(name) || "published_at".equals(name) || "categories".equals(source);
    }

    public static class PagedNewsStoryListFragment extends AbstractNewsStoryListFragment {

        @Override
        protected void prepareQuery(Bundle arguments, List<String> columns, List<String> selections, List<String> selectionArgs, List<String> orderBy) {
            GroupConfiguration configuration = (GroupConfiguration) arguments.getParcelable("group_configuration");

            // With no configuration the query is left unchanged.
            if (configuration == null) return;

            if (configuration.isCategories()) {
                // Sections follow the group term's name. The query is limited to the tab's
                // category and ordered by term position, then by name. Adding at index 0 puts
                // these sort keys ahead of any order already in the list.
                sectionManager = SectionManager.createSectionManager(configuration.getType(), "group_name");
                columns.add("group_terms.name AS group_name, group_terms.category_id AS group_category_id");
                selections.add("group_category_id = " + arguments.getLong("category_id"));
                orderBy.add(0, "group_terms.position, group_terms.name");
            } else if (configuration.isAttribute("title")) {
                sectionManager = SectionManager.createSectionManager(configuration.getType(), configuration.getName());
                orderBy.add(0, "sort_title");
            } else if (configuration.isAttribute("published_at")) {
                // Newest stories come first with no section headers.
                sectionManager = SectionManager.NULL;
                orderBy.add(0, "published_at DESC");
            } else if (configuration.isAttribute()) {
                sectionManager = SectionManager.createSectionManager(configuration.getType(), configuration.getName());
            } else {
                sectionManager = SectionManager.NULL;
            }
        }
    }

}
