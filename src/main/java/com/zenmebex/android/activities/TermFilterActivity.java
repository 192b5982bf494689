/*
 * Lets a screen choose filter terms and returns the choice through the activity-result mechanism.
 * A host creates a TermFilterDelegate, registers listeners such as FilterMenuItemManager, and
 * calls startActivity. That call sends the resource type under "resource_types" and the current
 * selection under "selected_terms". TermFilterActivity finishes with RESULT_OK and puts either an
 * empty map (clear) or the fragment's values (apply) under "selected_terms". The host must forward
 * its onActivityResult to the delegate, which stores the map and notifies each listener in
 * registration order.
 */
package com.zenmebex.android.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.providers.TermProvider;
import com.zenmebex.android.fragments.TermFilterFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TermFilterActivity extends Activity {
    /**
     * Receives the map read from the result's "selected_terms" extra, exactly as the delegate
     * stored it.
     */
    public interface ITermFilterListener {
        void onFilterChanged(Map<Long, List<Long>> selectedTerms);
    }
    
    /**
     * Keeps the filter selection for one host activity in memory only, so the selection lasts as
     * long as this delegate instance.
     */
    public static class TermFilterDelegate {
        /**
         * True only after a RESULT_OK whose map is non-null and non-empty; false before any result
         * arrives.
         */
        boolean isFiltered;
        /**
         * Null until the first RESULT_OK; it is sent back as the starting selection on the next
         * launch.
         */
        HashMap<Long, List<Long>> filterTermIds;
        ArrayList<ITermFilterListener> listeners;
        final Activity activity;

        public TermFilterDelegate(Activity activity) {
            this.activity = activity;
            listeners = new ArrayList<ITermFilterListener>();
        }

        public void addListener(ITermFilterListener listener) {
            listeners.add(listener);
        }

        /**
         * Request code 0 is used. onActivityResult does not check the request code, so any
         * RESULT_OK routed to it is treated as a filter result.
         */
        public void startActivity(String filterResourceType) {
            Intent intent = new Intent(activity, TermFilterActivity.class);
            intent.putExtra("resource_types", filterResourceType);
            intent.putExtra("selected_terms", filterTermIds);
            activity.startActivityForResult(intent, 0);
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // A cancelled result, such as from the back button, leaves the stored map and flag
            // unchanged and notifies no one.
            if (resultCode != RESULT_OK) { return; }
            filterTermIds = (HashMap<Long, List<Long>>) data.getSerializableExtra("selected_terms");
            // An empty map, as the clear button sends, counts as unfiltered.
            isFiltered = filterTermIds != null && !filterTermIds.isEmpty();
            for (ITermFilterListener l : listeners) {
                l.onFilterChanged(filterTermIds);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setTitle(R.string.filter_dialog_title);
        setContentView(R.layout.term_filter_activity);
        // Looked up once and captured by the apply listener, so term_filter_activity must declare
        // a TermFilterFragment with this id.
        final TermFilterFragment fragment = (TermFilterFragment)getSupportFragmentManager().findFragmentById(R.id.term_filter_fragment);
        findViewById(R.id.clear_filters_button)
                .setOnClickListener(new View.OnClickListener() {
                    // A HashMap is needed because the extra is stored as a Serializable, so lint's
                    // sparse-array suggestion is silenced.
                    @SuppressLint("UseSparseArrays")
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // Sends an empty map rather than no extra, so the delegate stores an empty
                        // map and sets isFiltered to false.
                        intent.putExtra("selected_terms", new HashMap<Long, List<Long>>());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
        findViewById(R.id.apply_filters_button)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("selected_terms", fragment.getFilterValues());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
    }
    
    /**
     * Keeps the filter action in the menu in step with the data. As a delegate listener it swaps
     * the icon. As a loader callback it counts filterable terms for the resource type and shows
     * the action only when that count is positive.
     */
    public static class FilterMenuItemManager implements LoaderManager.LoaderCallbacks<Cursor>, ITermFilterListener {
        final MenuItem menuItem;
        final Context context;
        private final long gatheringId;
        final String resourceType;

        public FilterMenuItemManager(Context context, TermFilterDelegate delegate, Menu menu, long gatheringId, String resourceType) {
            this.context = context;
            this.gatheringId = gatheringId;
            this.resourceType = resourceType;
            menuItem = menu.findItem(R.id.action_term_filter);
            delegate.addListener(this);
        }

        @Override
        public void onFilterChanged(Map<Long, List<Long>> selectedTerms) {
            // Example: an empty map gives the "off" icon, and a map with any entry gives the "on"
            // icon.
            menuItem.setIcon(selectedTerms.isEmpty() ? R.drawable.ab_icon_filter_off : R.drawable.ab_icon_filter_on);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {
            // Counts filterable terms whose resource_types contains the type as a substring. For
            // "video" the LIKE argument is "%video%", because "%%" in the format string is a
            // literal percent sign.
            return new CursorLoader(context, 
                    TermProvider.getContentUri(gatheringId), 
                    new String[] { "COUNT(*) AS _count" }, 
                    "resource_types LIKE ? AND filterable = 1", 
                    new String[] { String.format("%%%s%%", resourceType) }, 
                    null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // An empty cursor or a count of 0 hides the action, since there would be nothing to
            // pick.
            boolean hasData = data.moveToFirst() && data.getInt(0) > 0;
            menuItem.setVisible(hasData);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {}
    }
}
