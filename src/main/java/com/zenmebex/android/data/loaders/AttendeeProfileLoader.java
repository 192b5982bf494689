/*
 * Fills the ProfileLoader template for attendee profiles: which field groups exist and their label
 * views, extra columns to query, the gathering's profile URI and section-header colours. Each
 * method overrides a ProfileLoader hook, so the order of calls is set by ProfileLoader.
 */
package com.zenmebex.android.data.loaders;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.providers.AttendeeProfileProvider;
import com.zenmebex.android.descriptors.FieldDescriptor;

import java.util.List;

public class AttendeeProfileLoader extends ProfileLoader {

    public AttendeeProfileLoader(Activity activity, ViewGroup contentHolder, List<? extends FieldDescriptor> fieldDescriptors, long gatheringId) {
        super(activity, contentHolder, fieldDescriptors, gatheringId);
    }

    @Override
    void populateFieldGroups(SparseArray<Integer> groups) {
        groups.put(R.id.image_fields, null);
        groups.put(R.id.setting_fields, R.id.setting_fields_label);
        groups.put(R.id.unlabeled_fields, R.id.unlabeled_fields_label);
    }

    @Override
    void customizeProjection(List<String> projection) {
        projection.add("_id");
        projection.add("custom_values");
        projection.add("biography_html");
        projection.add("avatar_image_url");
    }

    @Override
    Uri contentUri(long gatheringId) {
        return AttendeeProfileProvider.getContentUri(gatheringId);
    }

    @NonNull
    @Override
    ColorMap.TextColor sectionHeaderTextColor() {
        return ColorMap.TextColor.PRIMARY;
    }

    @Override
    ColorMap.TextColor sectionHeaderBackgroundColor() {
        return null;
    }
}
