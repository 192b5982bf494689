/*
 * Loads one location's map id and address by the location_id extra, then hands off and finishes
 * without showing its own content. A positive map id opens the in-app MapActivity. Failing that, a
 * non-null address opens an external map app through a geo: URI. If neither applies, or nothing
 * can handle the intent, a toast is shown.
 */
package com.zenmebex.android.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.widget.Toast;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.providers.LocationProvider;
import com.zenmebex.android.util.CursorHelper;

public class LocationActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor> {
    long locationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to 0 when the extra is missing.
        locationId = getIntent().getLongExtra("location_id", 0);
        getSupportLoaderManager().initLoader(generateLoaderId(), getIntent().getExtras(), this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = {
                "map_id", "address"
        };
        return new CursorLoader(this, LocationProvider.getContentUri(
                getActiveGathering().getId(), locationId
        ), projection, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data.moveToFirst()) {
            CursorHelper helper = new CursorHelper(data);
            String address = helper.getString("address");
            long mapId = helper.getLong("map_id");

            PackageManager packageManager = getPackageManager();
            Intent intent = null;
            // A map id wins over an address when both are present.
            if (mapId > 0) {
                intent = new Intent(this, MapActivity.class);
                intent.putExtra("map_id", mapId);
                intent.putExtra("location_id", locationId);
            } else if (address != null) {
                // The address is URI-encoded into the query, e.g. "1 Main St" becomes
                // "geo:0,0?q=1%20Main%20St".
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address)));
            }

            // resolveActivity returns null when no installed app handles the intent, which falls
            // through to the toast.
            if (intent != null && intent.resolveActivity(packageManager) != null) {
                startActivity(intent);
            } else {
                Toast.makeText(this, R.string.no_map_app, Toast.LENGTH_LONG).show();
            }
            finish();
        } else {
            // An empty cursor means the id matched no location row.
            throw new IllegalStateException("Location not found.");
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
