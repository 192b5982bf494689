/*
 * Loads a single profile row through a CursorLoader and renders it into a container by letting
 * each field descriptor add and bind its own view. onCreateLoader first refills the static group
 * map from the subclass, then builds the projection from the subclass's extra columns followed by
 * each descriptor's column. onLoadFinished hides and empties every mapped group, binds all
 * descriptors against the first row (or against null when the cursor is empty), then reveals only
 * the groups that received children, along with their themed headers. Subclasses supply the URI,
 * the extra columns, the group map and the header colors.
 */
package com.zenmebex.android.data.loaders;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.descriptors.FieldDescriptor;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.UI;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("UseSparseArrays")
public abstract class ProfileLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    private final Activity activity;
    private ViewGroup container;
    private final List<? extends FieldDescriptor> fieldDescriptors;
    final long gatheringId;

    /**
     * Shared by every ProfileLoader instance: maps a field-group ViewGroup id to its section
     * header view id, or to null when the group has no header. It is cleared and refilled by each
     * onCreateLoader, so it holds the mapping of whichever loader was created last.
     */
    private static SparseArray<Integer> fieldGroups = new SparseArray<>();
    /**
     * Null until the first load finishes, then true when the cursor had a row and false when it
     * had none; hasProfile returns this value as is, so callers may see null.
     */
    private Boolean profileFound;

    public ProfileLoader(Activity activity, ViewGroup container, List<? extends FieldDescriptor> fieldDescriptors, long gatheringId) {
        this.activity = activity;
        this.container = container;
        this.fieldDescriptors = fieldDescriptors;
        this.gatheringId = gatheringId;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Clearing before populating keeps entries from a previous loader or subclass from
        // lingering in the shared map.
        fieldGroups.clear();
        populateFieldGroups(fieldGroups);

        List<String> projection = new ArrayList<>();
        // Subclass columns come first, so for ["_id"] and descriptors with columns "name" and
        // "email" the projection is ["_id", "name", "email"].
        customizeProjection(projection);

        for (FieldDescriptor fieldDescriptor : fieldDescriptors) {
            projection.add(fieldDescriptor.getColumnName());
        }

        return new CursorLoader(activity, contentUri(gatheringId), projection.toArray(new String[0]), null, null, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // Resetting first removes views bound by an earlier load, so a reload does not append
        // duplicates; each key must resolve to a ViewGroup inside container.
        for (int j = 0; j < fieldGroups.size(); j++) {
            ViewGroup fieldGroup = (ViewGroup) container.findViewById(fieldGroups.keyAt(j));
            fieldGroup.setVisibility(View.GONE);
            fieldGroup.removeAllViews();
            if (fieldGroups.valueAt(j) != null) {
                View sectionHeaderView = container.findViewById(fieldGroups.valueAt(j));
                sectionHeaderView.setVisibility(View.GONE);
            }
        }

        // Only the first row is used; with no row every descriptor is still bound with a null row,
        // so it can add its empty-state view.
        if (cursor.moveToFirst()) {
            profileFound = true;
            CursorHelper row = new CursorHelper(cursor);
            for (FieldDescriptor fieldDescriptor : fieldDescriptors) {
                fieldDescriptor.addAndBindView(activity, activity.getGatheringDesign(), container, row, false);
            }
        }
        else {
            profileFound = false;
            for (FieldDescriptor fieldDescriptor : fieldDescriptors) {
                fieldDescriptor.addAndBindView(activity, activity.getGatheringDesign(), container, null, false);
            }
        }

        // A group stays hidden unless some descriptor added a child to it, and a header is shown
        // and themed only together with its visible group.
        for (int j = 0; j < fieldGroups.size(); j++) {
            ViewGroup fieldGroup = (ViewGroup) container.findViewById(fieldGroups.keyAt(j));
            if (fieldGroup.getChildCount() > 0) {
                fieldGroup.setVisibility(View.VISIBLE);
                if (fieldGroups.valueAt(j) != null) {
                    TextView sectionHeaderView = (TextView) container.findViewById(fieldGroups.valueAt(j));
                    sectionHeaderView.setVisibility(View.VISIBLE);
                    themeSectionHeader(sectionHeaderView);
                }
            }
        }
    }

    /**
     * The background is optional: when a color is given it is offset by 0.1 in the direction
     * chosen by its lightness, then given alpha 190 of 255, about 75% opaque. The text color is
     * always set.
     */
    private void themeSectionHeader(TextView sectionHeaderView) {
        ColorMap colorMap = activity.getGatheringDesign().getColors();
        if (sectionHeaderBackgroundColor() != null) {
            int bgColor = colorMap.getColor(sectionHeaderBackgroundColor());
            boolean isLight = UI.isLightColor(bgColor);
            bgColor = UI.offsetColor(bgColor, 0.1f, isLight);
            bgColor = UI.setColorAlpha(bgColor, 190); // Set some transparency
            sectionHeaderView.setBackgroundColor(bgColor);
        }
        sectionHeaderView.setTextColor(colorMap.getColor(sectionHeaderTextColor()));
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }

    @Nullable
    abstract ColorMap.TextColor sectionHeaderBackgroundColor();

    @NonNull
    abstract ColorMap.TextColor sectionHeaderTextColor();

    abstract void populateFieldGroups(SparseArray<Integer> fieldGroups);

    abstract void customizeProjection(List<String> projection);

    abstract Uri contentUri(long gatheringId);

    public Boolean hasProfile(){
        return profileFound;
    }
}
