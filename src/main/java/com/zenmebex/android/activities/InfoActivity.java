/*
 * Shows a single info item of a gathering, with its name as the screen title and its body as
 * styled web content. onCreate reads the info and feature ids from the intent, sets up a sync
 * monitor and starts a cursor loader on the info provider's URI for this gathering and info id.
 * When a row arrives, the loader fills in the title and body and records a tracking view.
 */
package com.zenmebex.android.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.providers.InfoProvider;
import com.zenmebex.android.util.FeatureResourceLoader;
import com.zenmebex.android.util.WebViews;

import java.util.Locale;

public class InfoActivity extends FeatureActivity {
    long infoId;

    public InfoActivity() {
        super("infos", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both ids default to 0 when the extra is missing, and they are set before super.onCreate
        // so that they hold the intent's values when the base class's creation code runs.
        infoId = getIntent().getLongExtra("info_id", 0);
        featureId = getIntent().getLongExtra("feature_id", 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_view);

        // The same id goes to the sync monitor and to initLoader.
        int loaderId = generateLoaderId();
        setupGatheringSyncMonitor(loaderId);
        getSupportLoaderManager().initLoader(loaderId, getIntent().getExtras(), new InfoLoader(this, InfoListActivity.class));
    }

    @Override String getTrackingScreen() {
        return String.format("%s/show", featureType);
    }

    @Override String getTrackingTitle() {
        return String.format("%s - %s", this.getFeature().getLabel(), this.getTitle());
    }

    @Override String getTrackingPath() {
        return String.format(Locale.US, "/apps/%d/gatherings/%d/infos/%d", 2703,
                getActiveGathering().getId(), this.infoId);
    }

    class InfoLoader extends FeatureResourceLoader {

        public InfoLoader(FeatureActivity parent, Class<? extends Activity> upIntentSrc) {
            super(parent, upIntentSrc);
        }

        @Override
        @NonNull
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // This column order fixes the indexes used in onLoadFinishedWithRow: index 1 is name
            // and index 2 is body.
            String[] columns = new String[] {"_id", "name", "body"};
            return new CursorLoader(parent, InfoProvider.getContentUri(InfoActivity.this.getActiveGathering().getId(), InfoActivity.this.infoId), columns, null, null, null);
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        }

        @Override
        public void onLoadFinishedWithRow(Loader<Cursor> loader, Cursor data) {
            // The title is set before trackView, so the "label - title" string from
            // getTrackingTitle includes the info name.
            InfoActivity.this.setTitle(data.getString(1));
            WebViews.displayContent(parent, R.id.info_body, InfoActivity.this.getGatheringDesign().prependFragmentStyles(data.getString(2)));
            InfoActivity.this.trackView();
        }
    }
}
