/*
 * Loads one contact record for a gathering and renders it as field views inside a container,
 * driven by the LoaderManager callbacks. onCreateLoader queries ContactProvider by gathering id
 * and uuid. onLoadFinished first hides and empties every field group, then lets each
 * FieldDescriptor add its views, and finally shows only the groups that received at least one
 * child. The container and the descriptor list are fixed at construction and reused on every
 * reload.
 */
package com.zenmebex.android.data.loaders;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.providers.ContactProvider;
import com.zenmebex.android.descriptors.FieldDescriptor;
import com.zenmebex.android.util.CursorHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Maps each field-group view id to an optional label view id that is hidden and shown together
     * with the group; both entries here have a null label, so only the groups themselves are
     * toggled.
     */
    static final Map<Integer, Integer> fieldGroups = new HashMap<>();

    static {
        fieldGroups.put(R.id.image_fields, null);
        fieldGroups.put(R.id.contact_fields, null);
    }

    private final String uuid;
    final List<? extends FieldDescriptor> fieldDescriptors;
    final Activity activity;
    final long gatheringId;
    private ViewGroup container;

    public ContactLoader(Activity activity, ViewGroup container, List<? extends FieldDescriptor> fieldDescriptors, long gatheringId, String uuid) {
        this.uuid = uuid;
        this.activity = activity;
        this.fieldDescriptors = fieldDescriptors;
        this.gatheringId = gatheringId;
        this.container = container;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries all ContactProvider columns for this gathering and uuid, with no selection and
        // no sort order, so the provider URI alone decides which row comes back.
        return new CursorLoader(
                activity,
                ContactProvider.getContentUri(gatheringId, uuid),
                ContactProvider.Columns.ALL,
                null,
                null,
                null
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Resets every group before binding so views from an earlier load don't remain; each key
        // must resolve to a ViewGroup inside the container for the cast and calls to succeed.
        for (Map.Entry<Integer, Integer> entry : fieldGroups.entrySet()) {
            ViewGroup fieldGroup = (ViewGroup) container.findViewById(entry.getKey());
            fieldGroup.setVisibility(View.GONE);
            fieldGroup.removeAllViews();

            if (entry.getValue() != null)
                container.findViewById(entry.getValue()).setVisibility(View.GONE);
        }

        // With at least one row the descriptors bind from its first row; with an empty cursor they
        // still add their views but receive a null helper, so the layout is built without data.
        if (cursor.moveToFirst()) {
            CursorHelper cursorHelper = new CursorHelper(cursor);

            for (FieldDescriptor fieldDescriptor : fieldDescriptors) {
                fieldDescriptor.addAndBindView(
                        activity,
                        activity.getGatheringDesign(),
                        container,
                        cursorHelper,
                        false
                );
            }
        } else {
            for (FieldDescriptor fieldDescriptor : fieldDescriptors) {
                fieldDescriptor.addAndBindView(
                        activity,
                        activity.getGatheringDesign(),
                        container,
                        null,
                        false
                );
            }
        }

        // Only groups that gained a child are made visible again, together with their label if one
        // is mapped; a group no descriptor filled stays GONE from the first pass.
        for (Map.Entry<Integer, Integer> entry : fieldGroups.entrySet()) {
            ViewGroup fieldGroup = (ViewGroup) container.findViewById(entry.getKey());
            if (fieldGroup.getChildCount() > 0) {
                fieldGroup.setVisibility(View.VISIBLE);
                if (entry.getValue() != null)
                    container.findViewById(entry.getValue()).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Nothing to release here, since this class keeps no reference to the cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> arg0) { // do nothing
    }

}
