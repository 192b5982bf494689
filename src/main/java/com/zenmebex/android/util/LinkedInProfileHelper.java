package com.zenmebex.android.util;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.zenmebex.android.Activity;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.ProfileFeature;
import com.zenmebex.android.descriptors.FieldDescriptor;
import com.zenmebex.android.widget.CustomFieldsView;

import java.util.List;

/**
 * Stand-in for the LinkedIn profile import, a sign-in service that cannot be had here. An import
 * is offered only when the gathering's profile feature allows it and the LinkedIn app is
 * installed; importing opens the user's LinkedIn profile in that app, where the details can be
 * copied. No profile data is read from LinkedIn.
 */
public class LinkedInProfileHelper {

    static final String LINKEDIN_PACKAGE = "com.linkedin.android";
    static final Uri LINKEDIN_PROFILE_URI = Uri.parse("https://www.linkedin.com/in/");

    final Activity activity;
    final Gathering gathering;

    public LinkedInProfileHelper(Activity activity, Gathering gathering) {
        this.activity = activity;
        this.gathering = gathering;
    }

    public boolean canImportLinkedInProfile() {
        ProfileFeature feature;
        try {
            feature = gathering.getConfiguration().getFeatures().get("profile", ProfileFeature.class);
        } catch (IllegalArgumentException e) {
            return false;
        }
        return feature.allowLinkedInImport()
                && linkedInIntent().resolveActivity(activity.getPackageManager()) != null;
    }

    public void importLinkedInProfile(Cursor profileRow, List<FieldDescriptor> fieldDescriptors, CustomFieldsView customFieldsView) {
        activity.startActivity(linkedInIntent());
    }

    Intent linkedInIntent() {
        return new Intent(Intent.ACTION_VIEW, LINKEDIN_PROFILE_URI).setPackage(LINKEDIN_PACKAGE);
    }
}
