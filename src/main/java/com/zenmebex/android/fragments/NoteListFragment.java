/*
 * Lists the current gathering's notes that have no removed_at, newest update first with bold
 * titles, and hands the tapped note's path and title to the hosting activity. onAttach requires
 * the activity to implement OnNoteSelectedListener. onCreate builds a colored cursor adapter with
 * no cursor. onActivityCreated then starts a loader: onLoadFinished swaps its cursor into the
 * adapter and onLoaderReset clears it.
 */
package com.zenmebex.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.SupportListFragment;
import com.zenmebex.android.data.ColoredCursorAdapter;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.providers.NoteProvider;

import java.util.HashMap;
import java.util.Map;

public class NoteListFragment extends SupportListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public interface OnNoteSelectedListener {
        /** Called when a note is selected. */
        public void openNote(String path, String title);
    }

    /**
     * The hosting activity, cast and stored in onAttach; onListItemClick uses it to open the
     * selected note.
     */
    OnNoteSelectedListener mCallback;

    SimpleCursorAdapter adapter;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        final String[] PROJECTION = new String[] { "notes._id",
                "feature_id", "path", "title",
                "text", "updated_at" };

        return new CursorLoader(
                getActivity(), // Context
                NoteProvider.getContentUri(getGathering().getId()), // URI
                PROJECTION, // Projection
                "removed_at" + " IS NULL", // Selection
                null,  // Selection args (none)
                "updated_at" + " DESC"
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // swapCursor does not close the previous cursor; the loader manages the cursors it
        // delivers.
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor so the adapter stops reading one the loader is releasing.
        adapter.swapCursor(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String[] columns = new String[] {"title"};
        int[] to = {R.id.title};
        Map<Integer, ColorMap.TextColor> colorMap = new HashMap<>();
        colorMap.put(R.id.title, ColorMap.TextColor.PRIMARY);
        // Starts with no cursor and uses the application context; the loader supplies data later.
        adapter = new ColoredCursorAdapter(getGatheringDesign().getColors(), colorMap, getActivity().getApplicationContext(),
                R.layout.note_list_item, null, columns, to) {
            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                // The default binding fills the title text first. The typeface is then set to bold
                // on every bind because list rows are reused.
                super.bindView(view,context,cursor);
                ViewGroup viewGroup = (ViewGroup) view;
                Typeface tf = Typeface.DEFAULT_BOLD;

                TextView titleView = (TextView) viewGroup.findViewById(R.id.title);
                titleView.setTypeface(tf);
            }
        };

        setListAdapter(adapter);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A failed cast is rethrown with the activity's name, so a host that does not
            // implement the interface fails at attach time rather than on the first tap.
            mCallback = (OnNoteSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnNoteSelectedListener");
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // No loader arguments are passed; the query depends only on the gathering.
        getLoaderManager().initLoader(generateLoaderId(), null, this);

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // getItem returns the adapter's cursor moved to the tapped position, so path and title are
        // read from that row; both columns are in the loader projection.
        Cursor c = (Cursor)getListAdapter().getItem(position);
        String selectedNotePath = c.getString(c.getColumnIndex("path"));
        String selectedNoteTitle = c.getString(c.getColumnIndex("title"));
        mCallback.openNote(selectedNotePath, selectedNoteTitle);
    }

}
