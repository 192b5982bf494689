/*
 * Edits one note, identified by a path within the active gathering, and saves each change straight
 * to the note provider. onActivityCreated starts a loader, and onCreateLoader reads the path and
 * title from the fragment arguments. Only the first loader result fills the editor. After that,
 * each change to the text goes through updateOrCreateNote, which updates the matching row or
 * inserts a new one and then schedules an upload. The path, the title and the last known text are
 * kept across recreation in the saved instance state.
 */
package com.zenmebex.android.fragments;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmebex.android.Fragment;
import com.zenmebex.android.R;
import com.zenmebex.android.data.providers.NoteProvider;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.util.UploadManager;

import java.util.Date;

public class NoteFragment extends Fragment implements TextWatcher, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Argument keys that onCreateLoader reads to pick the note and set the header title.
     */
    public final static String NOTE_PATH = "note_path";
    public final static String NOTE_TITLE = "note_title";
    EditText editNoteText;
    TextView noteTitleView;
    /**
     * Set once per view creation in the server date format, then used as updated_at, dirty_at and
     * removed_at for every save while the view lives.
     */
    String currentDateTime;
    /**
     * Last text loaded or written; onTextChanged compares against it so unchanged text causes no
     * write.
     */
    String currentNoteText;
    /**
     * Makes only the first cursor delivery fill the editor, so later deliveries cannot overwrite
     * typed text. The flag is not saved in the instance state.
     */
    Boolean textLoaded = false;
    String featurePath, featureTitle;

    @Override
    public void onSaveInstanceState (Bundle outState) {
        outState.putString("featurePath", featurePath);
        outState.putString("featureTitle", featureTitle);
        outState.putString("currentNoteText", currentNoteText);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Each saved value is restored only when present, so a missing key never clears a field.
        if (savedInstanceState != null && savedInstanceState.getString("featurePath" ) != null) {
            featurePath = savedInstanceState.getString("featurePath");
        }
        if (savedInstanceState != null && savedInstanceState.getString("featureTitle" ) != null) {
            featureTitle = savedInstanceState.getString("featureTitle");
        }
        if (savedInstanceState != null && savedInstanceState.getString("currentNoteText" ) != null) {
            currentNoteText = savedInstanceState.getString("currentNoteText");
        }
        currentDateTime = DateFormats.getServerFormat().format(new Date());

        // These views belong to the hosting activity, not this fragment's layout, so the activity
        // must already contain them. The title gets 30dp of left padding, keeps its top padding,
        // and has right and bottom set to 0.
        noteTitleView = (TextView) getActivity().findViewById(R.id.notes_header_title);
        noteTitleView.setPadding(UI.dpToPx(getActivity(), 30), noteTitleView.getPaddingTop(), 0, 0);
        Button backButton = (Button) getActivity().findViewById(R.id.back_button);
        backButton.setVisibility(View.VISIBLE);

        Button exportButton = (Button) getActivity().findViewById(R.id.notes_export);
        exportButton.setVisibility(View.GONE);

        View view = inflater.inflate(R.layout.note_view, container, false);

        editNoteText = (EditText) view.findViewById(R.id.note_text);
        // The listener is registered before any text is loaded, so the setText call in
        // onLoadFinished also reaches onTextChanged.
        editNoteText.addTextChangedListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // onCreateLoader uses noteTitleView and the arguments, so the header views must already
        // exist from onCreateView and the arguments must be set.
        getLoaderManager().initLoader(generateLoaderId(), getArguments(), this);

        super.onActivityCreated(savedInstanceState);
        UI.activateKeyboardOnEditText(editNoteText);
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Values from the arguments replace any path and title restored from the saved state.
        featurePath = args.getString(NOTE_PATH);
        featureTitle = args.getString(NOTE_TITLE);
        noteTitleView.setText(featureTitle);

        final String[] PROJECTION = new String[] {"path",
                "title", "text"};
        return new CursorLoader(
                getActivity(), // Context
                NoteProvider.getContentUri(getActiveGathering().getId(), featurePath), // URI
                PROJECTION, // Projection
                null, // Selection
                null, // Selection args (none)
                null  // Sort order
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        if (!textLoaded) {
            textLoaded = true;
            CursorHelper noteCursor = new CursorHelper(cursor);

            // An empty cursor leaves the editor blank and currentNoteText unchanged. The first
            // keystroke then finds no row and inserts one.
            if (cursor.moveToFirst()) {
                String text = noteCursor.getString("text");
                // currentNoteText is set before setText, so the onTextChanged call that follows
                // sees equal text and writes nothing.
                currentNoteText = text;
                if (text != null) {
                    editNoteText.setText(text);
                }
            }

        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (editNoteText.getText() != null) {
            String updatedNoteText = editNoteText.getText().toString();

            // Empty or single-space text counts as a deletion: the text is still written, but
            // removed_at is stamped. For example, clearing "abc" to "" calls updateOrCreateNote
            // with delete true. The flag only affects the update branch; with no existing row, an
            // insert is done without removed_at.
            if (updatedNoteText.equals("") || updatedNoteText.equals(" ")) {
                currentNoteText = updatedNoteText;
                updateOrCreateNote( featurePath, featureTitle, updatedNoteText, currentDateTime, true);

            } else
            if (!updatedNoteText.equals(currentNoteText)) {
                currentNoteText = updatedNoteText;
                updateOrCreateNote( featurePath, featureTitle, currentNoteText, currentDateTime, false);

            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void updateOrCreateNote(String featurePath, String featureTitle, String noteText, String timestamp, boolean delete ) {
        ContentResolver cr = getActivity().getContentResolver();
        // Stays 0 when no row matches the path, which selects the insert branch below.
        long id = 0;


        // Looks up the note by path alone and reads the "id" column of the first match.
        Cursor idCursor = cr.query(NoteProvider.getContentUri(getActiveGathering().getId()), new String[] { "id"},
                "path" + " = ?", new String[] {featurePath}, null);

        if (idCursor != null && idCursor.moveToFirst()) {
            id = idCursor.getLong(0);
        }

        // The cursor is closed whether or not a row was found.
        if (idCursor != null) {
            idCursor.close();
        }

        if (id > 0) {
            ContentValues contentValues = new ContentValues(4);
            contentValues.put("text", noteText);
            contentValues.put("updated_at", timestamp);
            contentValues.put("dirty_at", timestamp);

            if (delete) {
                contentValues.put("removed_at", timestamp);
            }
            else {
                // Clearing removed_at explicitly means that typing into a note that was deleted by
                // clearing makes it visible again.
                contentValues.putNull("removed_at");
            }
            cr.update(NoteProvider.getContentUri(getActiveGathering().getId()), contentValues, "path" +
                    " = ?", new String[] {featurePath});

        }
        else {

            // The feature id is the text before the first "/". For example, "42/notes" gives "42",
            // and a path with no "/" is used whole. The fallback covers a path made only of
            // slashes, such as "/", for which split returns an empty array.
            String[] splitPath = featurePath.split("/");
            String featureId = (splitPath.length > 0 ? splitPath[0] : featurePath);

            ContentValues contentValues = new ContentValues(6);
            contentValues.put("feature_id", featureId);
            contentValues.put("text", noteText);
            contentValues.put("title", featureTitle);
            contentValues.put("path", featurePath);
            contentValues.put("updated_at", timestamp);
            contentValues.put("dirty_at", timestamp);

            cr.insert(NoteProvider.getContentUri(getActiveGathering().getId()), contentValues);

        }

        // Runs after every save, whether it was an update or an insert.
        UploadManager.scheduleUpload(getActivity());

    }
}
