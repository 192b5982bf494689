/*
 * Checks whether a resource is checked in, as LoaderManager callbacks. onCreateLoader queries the
 * gathering's check-ins for the given kind and resource id, and onLoadFinished reports to the
 * subclass's onCheckInStateLoaded whether any row came back.
 */
package com.zenmebex.android.data.loaders;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.zenmebex.android.data.providers.CheckInProvider;

public abstract class CheckInLoader implements LoaderManager.LoaderCallbacks<Cursor> {
    
    private final Context context;
    private final long gatheringId;
    private final long resourceId;
    private final String checkInKind;

    public CheckInLoader(Context context, long gatheringId, long resourceId, String checkInKind) {
        this.context = context;
        this.gatheringId = gatheringId;
        this.checkInKind = checkInKind;
        this.resourceId = resourceId;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = new String[] {"_id"};
        // Bound in order to the two placeholders: kind first, then resourceId as text.
        String[] selectionArgs = new String[] {checkInKind, String.valueOf(resourceId)};
        return new CursorLoader(context, CheckInProvider.getContentUri(gatheringId), projection, "kind = ? AND resource_id = ?", selectionArgs, null);
    }
    
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Any row counts as checked in, e.g. two matching rows still give true; zero rows give
        // false.
        this.onCheckInStateLoaded(data.getCount() > 0);
    }

    /**
     * No cursor is held in a field, so there is nothing to release on reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
    
    /**
     * Receives true when at least one matching check-in exists, false otherwise.
     */
    protected abstract void onCheckInStateLoaded(boolean checkedIn);
}
