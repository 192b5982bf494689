/*
 * Supplies the member-profile specifics to ProfileLoader: the field groups with their label views,
 * one extra projected column, the provider URI for a gathering, and the colour roles used for
 * section headers.
 */
package com.zenmebex.android.data.loaders;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.providers.MemberProfileProvider;
import com.zenmebex.android.descriptors.FieldDescriptor;

import java.util.List;

public class MemberProfileLoader extends ProfileLoader {

    public MemberProfileLoader(Activity activity, ViewGroup container, List<? extends FieldDescriptor> fieldDescriptors, long gatheringId) {
        super(activity, container, fieldDescriptors, gatheringId);
    }

    @Override
    void populateFieldGroups(SparseArray<Integer> fieldGroups) {
        fieldGroups.put(R.id.unlabeled_fields, null);
        fieldGroups.put(R.id.basic_fields, R.id.basic_fields_label);
        fieldGroups.put(R.id.professional_fields, R.id.professional_fields_label);
        fieldGroups.put(R.id.personal_fields, R.id.personal_fields_label);
        fieldGroups.put(R.id.involvement_fields, R.id.involvement_fields_label);
        fieldGroups.put(R.id.family_fields, R.id.family_fields_label);
    }

    @Override
    void customizeProjection(List<String> projection) {
        // Adds the avatar image URL to the columns the base already selects.
        projection.add("avatar_image_url");
    }

    @Override
    Uri contentUri(long gatheringId) {
        return MemberProfileProvider.getContentUri(gatheringId);
    }

    @Override
    ColorMap.TextColor sectionHeaderBackgroundColor() {
        return ColorMap.TextColor.BACKGROUND;
    }

    @NonNull
    @Override
    ColorMap.TextColor sectionHeaderTextColor() {
        return ColorMap.TextColor.PRIMARY;
    }
}
