/*
 * Base for list loaders that own a SimpleCursorAdapter and feed it cursors from a CursorLoader.
 * onCreateLoader lets the subclass fill empty projection, selection, argument and sort lists, then
 * joins them into one query; each finished cursor is swapped into the adapter and a reset swaps in
 * null.
 */
package com.zenmebex.android.data.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class SimpleCursorAdapterLoader implements LoaderManager.LoaderCallbacks<Cursor> {
    final Context context;
    final Uri contentUri;
    final SimpleCursorAdapter adapter;

    public SimpleCursorAdapterLoader(Context context, int listItemId, Uri contentUri) {
        this.context = context;
        this.contentUri = contentUri;

        // createAdapter and createViewBinder run inside this constructor, before any subclass
        // field is assigned, so subclasses may read their own fields only from callbacks that run
        // later, such as bindView or setViewValue.
        this.adapter = createAdapter(context, listItemId);
        this.adapter.setViewBinder(createViewBinder());
    }

    public Context getContext() {
        return context;
    }
    public SimpleCursorAdapter getAdapter() {
        return adapter;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle params) {
        List<String> projection = new ArrayList<>(10);
        List<String> selections = new ArrayList<>(5);
        List<String> selectionArgs = new ArrayList<>(5);
        List<String> sortBy = new ArrayList<>(2);

        // A null bundle becomes an empty one, so prepareQuery can read keys without a null check.
        if (params == null) { params = new Bundle(0); }

        prepareQuery(params, projection, selections, selectionArgs, sortBy);
        // Selections are joined with " AND ", so ["a = ?", "b = ?"] gives "a = ? AND b = ?";
        // arguments keep list order to match the placeholders.
        return new CursorLoader(
                context,
                contentUri,
                projection.toArray(new String[projection.size()]),
                TextUtils.join(" AND ", selections),
                selectionArgs.toArray(new String[selectionArgs.size()]),
                generateSortOrder(sortBy));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    protected abstract SimpleCursorAdapter createAdapter(Context context, int listItemId);
    protected abstract void prepareQuery(Bundle params, List<String> projection, List<String> selections, List<String> selectionArgs, List<String> sortBy);
    protected abstract SimpleCursorAdapter.ViewBinder createViewBinder();

    /**
     * For ["name", "date DESC"] this yields "name,date DESC".
     */
    String generateSortOrder(List<String> sortBy) {
        // Join sort by columns, or no sort order when empty
        return sortBy.isEmpty() ? null : TextUtils.join(",", sortBy);
    }
}
