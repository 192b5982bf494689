/*
 * Shows the HTML body of the page that belongs to the feature given in the intent. onCreate
 * registers a gathering sync monitor and a cursor loader under the same loader id; the loader asks
 * PageProvider for the row with this feature_id, and onLoadFinished shows its body with the
 * design's styles prepended, then records the view.
 */
package com.zenmebex.android.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.zenmebex.android.R;
import com.zenmebex.android.data.providers.PageProvider;
import com.zenmebex.android.util.WebViews;
import java.util.Locale;

public class PageActivity extends FeatureActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    public PageActivity() {
        super(0, "pages", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent's feature id is used only when none is set, and it is read before
        // super.onCreate.
        if (featureId == 0) {
            featureId = getIntent().getLongExtra("feature_id", 0);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_view);

        setTitle(getFeature().getLabel());

        // The same id goes to the sync monitor and to the loader.
        int loaderId = generateLoaderId();
        setupGatheringSyncMonitor(loaderId);
        getSupportLoaderManager().initLoader(loaderId, getIntent().getExtras(), this);
    }

    @Override
    String getTrackingScreen() {
        return String.format("%s/show", featureType);
    }

    @Override
    String getTrackingTitle() {
        return String.format("%s", getTitle());
    }

    @Override
    String getTrackingPath() {
        // The path ends in the feature id, since the page is looked up by feature, not by its own
        // id.
        return String.format(Locale.US, "/apps/%d/gatherings/%d/pages/%d", 2703,
                getActiveGathering().getId(), featureId);
    }

    @Override
    public @NonNull Loader<Cursor> onCreateLoader(int id, Bundle data) {
        String[] projection = new String[] { "_id", "body" };
        return new CursorLoader(this, PageProvider.getContentUri(getActiveGathering().getId()),
                projection, "feature_id = ?", new String[] { String.valueOf(featureId) }, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // Only the first row is shown; column 1 is "body" in the projection. trackView runs even
        // when no row came back.
        if (data.moveToFirst()) {
            WebViews.displayContent(this, R.id.page_body, getGatheringDesign().prependFragmentStyles(data.getString(1)));
        }
        trackView();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) { }
}
