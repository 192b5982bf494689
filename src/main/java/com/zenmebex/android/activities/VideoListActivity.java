/*
 * Lists videos in tabs, one source of tabs per supported group in the videos feature, with the
 * base class providing search and filters. queryTabs builds a cursor with tab_identifier,
 * tab_label and source columns. Each category group adds one row per groupable category matching
 * the resource type, and each other supported group adds one fixed row. getTabFragment turns a row
 * back into arguments for a PagedVideoListFragment. That fragment's prepareQuery uses the group
 * configuration to add category columns, selection and sort order, and to choose a section
 * manager.
 */
package com.zenmebex.android.activities;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.GroupConfiguration;
import com.zenmebex.android.data.configuration.VideosFeature;
import com.zenmebex.android.data.providers.CategoryProvider;
import com.zenmebex.android.fragments.AbstractVideoListFragment;
import com.zenmebex.android.fragments.SearchableVideoListFragment;
import com.zenmebex.android.widget.SectionManager;

import java.util.ArrayList;
import java.util.List;

public class VideoListActivity extends SearchableFilterableTabBarActivity<SearchableVideoListFragment> {

    public VideoListActivity() {
        super(0, null, "video", R.menu.search_filter_menu, true);
    }

    @Override
    protected void onCreate(Bundle state) {
        // Each value is taken from the intent only when still 0 or null, so any value already set
        // is kept.
        if (featureId == 0) {
            featureId = getIntent().getLongExtra("feature_id", 0);
        }
        if (featureType == null) {
            featureType = getIntent().getStringExtra("feature_type");
        }
        super.onCreate(state);
    }

    @Override
    protected SearchableVideoListFragment getSearchFragment() {
        return new SearchableVideoListFragment();
    }

    @Override
    Cursor queryTabs() {
        VideosFeature feature = getFeature(VideosFeature.class);
        // Load in all the groups into a cursor
        List<Cursor> cursors = new ArrayList<>(feature.getGroups().size());
        for (GroupConfiguration config : feature.getGroups()) {
            if (!isSupportedGrouping(config)) { continue; }
            if (config.isCategories()) {
                // Each matching category becomes one tab, with its _id as identifier and the
                // literal 'categories' as source. For filterResourceType "video" the LIKE argument
                // is "%video%".
                cursors.add(getContentResolver().query(
                        CategoryProvider.getContentUri(getActiveGathering().getId()),
                        new String[]{ 
                            "_id AS tab_identifier",
                            "name AS tab_label",
                            "'categories' AS source" },
                        "resource_types LIKE ? AND groupable = 1", 
                        new String[] { String.format("%%%s%%", filterResourceType) }, 
                        null));
            } else {
                // Non-category groups become a single in-memory row with the same three columns,
                // so the merged cursor has the same shape throughout.
                MatrixCursor cursor = new MatrixCursor(new String[] {
                        "tab_identifier",
                        "tab_label",
                        "source" });

                cursor.addRow(new Object[] {
                        config.getIdentifier(),
                        config.getLabel(),
                        config.getSource() });
                cursors.add(cursor);
            }
        }
        // Rows follow the order of the groups. With no supported groups the merged cursor is
        // empty.
        return new MergeCursor(cursors.toArray(new Cursor[0]));
    }

    boolean isSupportedGrouping(GroupConfiguration config) {
        String value = config.getName();
        String source = config.getSource();
        // Keeps a group named "name" or any group whose source is "categories"; all others produce
        // no tab.
        return "name".equals(value) || "categories".equals(source);
    }

    @Override
    Fragment getTabFragment(String identifier, String label, Cursor cursor) {
        Fragment fragment = new PagedVideoListFragment();
        Bundle args = new Bundle(2);
        VideosFeature feature = getFeature(VideosFeature.class);
        // If the identifier finds no group, the row's source column (index 2, per queryTabs) is
        // used as the key. For category rows the category id from column 0 is added too.
        GroupConfiguration config = feature.getGroups().get(identifier);
        if (config == null) {
            String source = cursor.getString(2);
            config = feature.getGroups().get(source);
            if (source.equals("categories")) {
                args.putLong("category_id", cursor.getLong(0));
            }
        }
        args.putParcelable("group_configuration", config);
        fragment.setArguments(args);
        return fragment;
    }

    public static class PagedVideoListFragment extends AbstractVideoListFragment {

        /**
         * Adds to the list query according to the group stored in the arguments, and sets
         * sectionManager to match.
         */
        protected void prepareQuery(Bundle args, List<String> projection, List<String> selection, List<String> selectionArgs, List<String> sortOrder) {
            GroupConfiguration config = args.getParcelable("group_configuration");
            // With no configuration nothing is added and sectionManager is left unchanged.
            if (config == null) { return; }
            if (config.isCategories()) {
                sectionManager = SectionManager.createSectionManager(config.getType(), "group_name");
                // One projection entry that adds two aliased columns; the selection below filters
                // on the category alias.
                projection.add("group_terms.name AS group_name, group_terms.category_id AS group_category_id");
                // The category id is appended as a long, so the clause holds only digits; a
                // missing id gives 0.
                selection.add("group_category_id = " + args.getLong("category_id"));
                // Inserted at index 0 so the group position and name order come before any sort
                // terms already in the list.
                sortOrder.add(0, "group_terms.position, group_terms.name");
            } else if (config.isAttribute()) {
                sectionManager = SectionManager.createSectionManager(config.getType(), config.getName());
            } else {
                // Any other group gets the shared NULL section manager.
                sectionManager = SectionManager.NULL;
            }
        }
    }
}
