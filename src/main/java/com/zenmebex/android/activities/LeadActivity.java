/*
 * Shows one lead, loaded from LeadProvider by the active gathering id and the lead_code extra, and
 * lets the user edit its notes and custom fields. A SimpleViewAdapter maps cursor columns to
 * views, with a custom binder for the note field. After the one and only load, edits to either
 * field call updateLead. updateLead writes notes, custom values and a dirty_at timestamp back
 * through the content resolver and schedules an upload. An upload is also scheduled whenever the
 * activity pauses.
 */
package com.zenmebex.android.activities;

import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.ColorUtils;
import android.text.Editable;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap.TextColor;
import com.zenmebex.android.data.providers.LeadProvider;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.SimpleTextWatcher;
import com.zenmebex.android.util.SimpleViewAdapter;
import com.zenmebex.android.util.UploadManager;
import com.zenmebex.android.widget.CustomFieldsView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LeadActivity extends FeatureActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    @BindView(R.id.lead_note) EditText noteField;
    @BindView(R.id.custom_fields) CustomFieldsView customFields;
    SimpleViewAdapter viewAdapter;

    public LeadActivity() {
        super("leads", false);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Custom field values are saved as one JSON string under "CustomField" and read back in
        // onRestoreInstanceState.
        savedInstanceState.putString("CustomField", customFields.getValuesAsJSON());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // The view is bound in onCreate, so the null check only guards a restore that comes before
        // binding.
        if(customFields != null) {
            customFields.setValuesFromJSON(savedInstanceState.getString("CustomField"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Maps view ids to text color roles for the adapter; the note field is absent because the
        // binder below colors it.
        Map<Integer, TextColor> textColors = new HashMap<>();
        textColors.put(R.id.lead_name, TextColor.PRIMARY);
        textColors.put(R.id.lead_organization, TextColor.SECONDARY);
        textColors.put(R.id.lead_job_title, TextColor.TERTIARY);
        textColors.put(R.id.lead_phone, TextColor.BODY);
        textColors.put(R.id.lead_email, TextColor.BODY);

        // source and viewIds are parallel arrays: the column at index i fills the view at index i,
        // so "notes" goes to lead_note.
        String[] source = { "name", "organization", "job_title", "phone", "email", "notes" };
        int[] viewIds = {
                R.id.lead_name, R.id.lead_organization, R.id.lead_job_title,
                R.id.lead_phone, R.id.lead_email, R.id.lead_note
        };
        viewAdapter = new SimpleViewAdapter(this, R.layout.lead_view, getGatheringDesign().getColors(), textColors, source, viewIds);
        // Returning true for the note field stops the adapter's default binding; every other view
        // returns false and is bound normally.
        viewAdapter.setViewBinder((view, cursor, columnIndex) -> {
            if (view.getId() == R.id.lead_note) {
                noteField.setText(cursor.getString(columnIndex));
                noteField.setTextColor(getGatheringDesign().getColors().getColor(TextColor.BODY));
                @ColorInt int hintColor = getGatheringDesign().getColors().getColor(TextColor.BODY.colorName);
                // Alpha is Math.round(127.5) = 128, giving a roughly half-transparent hint in the
                // body color.
                @ColorInt int hintColorTranslucent = ColorUtils.setAlphaComponent(hintColor, Math.round(255f / 2));
                noteField.setHintTextColor(hintColorTranslucent);
                return true;
            }
            return false;
        });
        // The content view must be set before ButterKnife.bind, since the bound fields are looked
        // up in this view tree.
        setContentView(viewAdapter.getView());

        TextView noteLabel = (TextView) viewAdapter.getView().findViewById(R.id.note_label);
        if (noteLabel != null) {
            noteLabel.setTextColor(getGatheringDesign().getColors().getColor(TextColor.TERTIARY.colorName));
        }
        ButterKnife.bind(this);
        // Needs customFields, so it must come after bind.
        customFields.setCustomFields(getFeature().getCustomFields(), getGatheringDesign().getColors());
        getLoaderManager().initLoader(generateLoaderId(), getIntent().getExtras(), this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UploadManager.scheduleUpload(this);
    }

    public void updateLead() {
        // The 4 is only an initial capacity; three values are put.
        ContentValues values = new ContentValues(4);
        values.put("notes", noteField.getText().toString());
        values.put("custom_values", customFields.getValuesAsJSON());
        // dirty_at is formatted in the server date format at the moment of the edit.
        values.put("dirty_at", DateFormats.getServerFormat().format(new Date()));
        getContentResolver().update(LeadProvider.getContentUri(
                getActiveGathering().getId(), getIntent().getStringExtra("lead_code")
        ), values, null, null);
        UploadManager.scheduleUpload(this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // custom_values is not in the adapter's source columns; it is read separately in
        // onLoadFinished.
        String[] contactFields = new String[]{
                "name", "organization", "job_title", "phone", "email", "notes", "custom_values"
        };

        return new CursorLoader(this, LeadProvider.getContentUri(
                getActiveGathering().getId(), args.getString("lead_code")
        ), contactFields, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        viewAdapter.swapCursor(cursor);
        // If the cursor is empty, custom fields keep their current values, but the edit listeners
        // below are still attached.
        if (cursor.moveToFirst()) {
            CursorHelper helper = new CursorHelper(cursor);
            String customValues = helper.getString("custom_values");
            customFields.setValuesFromJSON(customValues);
        }
        // Listeners are attached after the loaded custom values are applied, so filling the fields
        // from the cursor does not call updateLead.
        noteField.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateLead();
            }
        });
        customFields.setOnChangeListener(() -> updateLead());
        // After the first result the loader is dropped, so the updates made by updateLead do not
        // deliver new cursors that would reload the fields and attach listeners again.
        getLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        viewAdapter.swapCursor(null);
    }
}
