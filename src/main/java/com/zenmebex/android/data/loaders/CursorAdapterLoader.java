/*
 * Base for loader callbacks that feed a CursorAdapter from a content URI. A subclass calls
 * initializeLoader to set the context and URI and to build its adapter through createAdapter; this
 * must happen before the loader is created. onCreateLoader asks the subclass hooks for the
 * projection, WHERE clauses, arguments and sort order, then builds a CursorLoader from them.
 * Finished cursors are swapped into the adapter and cleared on reset.
 */
package com.zenmebex.android.data.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
abstract public class CursorAdapterLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    Uri contentUri;
    CursorAdapter adapter;
    Context context;

    protected CursorAdapterLoader() {
    }

    /**
     * Sets context before calling createAdapter, so a subclass adapter factory can already rely on
     * it; onCreateLoader and getAdapter depend on this having run.
     */
    protected void initializeLoader(Context context, int layoutId, Uri contentUri) {
        this.context = context;
        this.contentUri = contentUri;

        this.adapter = createAdapter(context, layoutId);
    }

    public CursorAdapter getAdapter() {
        return adapter;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle args) {
        // Clauses added by prepareLoaderSelection are joined with AND, for example ["a = ?", "b =
        // ?"] gives "a = ? AND b = ?"; when none are added the selection is an empty string.
        List<String> whereClauses = new ArrayList<String>();
        List<String> selectionArgsList = new ArrayList<String>();

        // A null bundle is replaced with an empty one so the hooks never receive null.
        if (args == null)
            args = new Bundle(0);

        String[] projection = createProjection(args);

        prepareLoaderSelection(args, projection, whereClauses, selectionArgsList);

        String selection = TextUtils.join(" AND ", whereClauses);
        String[] selectionArgs = selectionArgsList.toArray(new String[selectionArgsList.size()]);
        String sortOrder = createSortOrder(args);

        return new CursorLoader(context, contentUri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor data) {
        // swapCursor hands the new cursor to the adapter without closing the old one, leaving
        // cursor lifetime to the loader.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        // Drops the adapter's reference before the loader releases the cursor, so the list never
        // reads a closed cursor.
        adapter.swapCursor(null);
    }

    /**
     * Default adds no clauses, so every row under the content URI is loaded.
     */
    protected void prepareLoaderSelection(Bundle args, String[] projection, List<String> selection, List<String> selectionArgs) {
        // no-op
    }

    protected String createSortOrder(Bundle args) {
        return null;
    }

    abstract protected String[] createProjection(Bundle args);

    abstract protected CursorAdapter createAdapter(Context context, int layoutId);
}
