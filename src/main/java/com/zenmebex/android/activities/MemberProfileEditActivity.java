/*
 * Sets up the member profile editor. onCreate inflates the layout, fills fieldDescriptors from the
 * "profile" feature flags and hands both the container and that list to a MemberProfileLoader,
 * which loads the active gathering's profile. When loading finishes, the loader is stopped and the
 * title is chosen by whether a profile already exists. The same list also backs
 * getFieldDescriptors and getEditPhotoFieldDescriptor, and onUploadProfile sends the edited values
 * as a MemberProfileMapping.Record. setupFieldDescriptors must run before the loader is built,
 * because the loader receives this list reference.
 */
package com.zenmebex.android.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.ViewGroup;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ProfileFeature;
import com.zenmebex.android.data.loaders.MemberProfileLoader;
import com.zenmebex.android.data.mappings.MemberProfileMapping;
import com.zenmebex.android.descriptors.DateFieldDescriptor;
import com.zenmebex.android.descriptors.EditFieldDescriptor;
import com.zenmebex.android.descriptors.EditPhotoFieldDescriptor;
import com.zenmebex.android.descriptors.EditTextFieldDescriptor;
import com.zenmebex.android.descriptors.EditToggleFieldDescriptor;

import java.util.ArrayList;
import java.util.List;

public class MemberProfileEditActivity extends ProfileEditActivity {

    /**
     * Assigned only by setupFieldDescriptors during onCreate, and null before that. Both getters
     * below depend on onCreate having already run.
     */
    List<EditFieldDescriptor> fieldDescriptors;

    public MemberProfileEditActivity() {
        super("profile", true);
    }

    @Override
    public List<EditFieldDescriptor> getFieldDescriptors() {
        return this.fieldDescriptors;
    }

    @Override
    public EditPhotoFieldDescriptor getEditPhotoFieldDescriptor() {
        // Compares the exact runtime class, so a subclass of EditPhotoFieldDescriptor would not
        // match. The first match in list order is returned.
        for (EditFieldDescriptor fd : fieldDescriptors) {
            if (fd.getClass().equals(EditPhotoFieldDescriptor.class)) {
                return (EditPhotoFieldDescriptor) fd;
            }
        }
        // Reached whenever profiles are not editable, because the photo descriptor is only added
        // under profilesEditable().
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept as a local because it is both set as the content view and
        // passed to the loader, which works inside it.
        ViewGroup container = (ViewGroup) getLayoutInflater().inflate(R.layout.member_profile_edit_view, null);
        setContentView(container);
        // Must come before the loader construction below, which captures the fieldDescriptors
        // reference. Calling it later would give the loader a null list.
        setupFieldDescriptors();
        LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new MemberProfileLoader(this, container, fieldDescriptors, getActiveGathering().getId()) {
            @Override
            public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
                super.onLoadFinished(loader, data);
                // Stopping the loader after its first result means later data changes are not
                // delivered again while the user is editing.
                loader.stopLoading();
                // hasProfile() is checked for null before it is unboxed. A null result and a false
                // result both lead to the "Create Profile" title.
                if (hasProfile() != null && hasProfile())
                    setTitle("Edit Profile");
                else
                    setTitle("Create Profile");

            }
        };
        // initLoader reuses an existing loader with the same id rather than starting a new one, so
        // the id from generateLoaderId determines which loader is kept.
        getSupportLoaderManager().initLoader(generateLoaderId(), null, loaderCallbacks);
    }

    void setupFieldDescriptors() {
        // Two flags on this feature decide which descriptors exist. profilesEditable gates the
        // photo and every text and date field, and profileHideable gates the public-profile
        // toggle.
        ProfileFeature profileFeature = getFeatures().get("profile", ProfileFeature.class);
        // The constructor argument is only an initial capacity; the list grows if more descriptors
        // are added.
        fieldDescriptors = new ArrayList<>(93);

        if (profileFeature.profilesEditable()) {
            fieldDescriptors.add(new EditPhotoFieldDescriptor("avatar_image_url", R.string.profile_photo, R.id.unlabeled_fields, 150));
        }
        if (profileFeature.profileHideable()) {
            fieldDescriptors.add(new EditToggleFieldDescriptor("display_profile", R.string.public_profile, R.string.show, R.string.hide, R.id.unlabeled_fields));
        }
        // Added unconditionally, so even when profiles are not editable the list holds this toggle
        // and possibly the display_profile toggle.
        fieldDescriptors.add(new EditToggleFieldDescriptor("private_messages", R.string.private_messages, R.string.on, R.string.off, R.id.unlabeled_fields));

        // Each descriptor pairs a profile key with label and optional hint resources, plus the id
        // of the layout group it belongs to: basic, professional, personal, involvement or family.
        // The list order follows these add calls.
        if (profileFeature.profilesEditable()) {
            // Basic Fields
            fieldDescriptors.add(new EditTextFieldDescriptor("prefix_name", R.string.label_honorific, R.string.hint_prefix_name, R.id.basic_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("first_name", R.string.hint_first_name, R.id.basic_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("middle_name", R.string.hint_middle_name, R.id.basic_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("last_name", R.string.hint_last_name, R.id.basic_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("suffix_name", R.string.label_title, R.string.hint_suffix_name, R.id.basic_fields));
            // Unlike its neighbours, this field uses a literal label string rather than a string
            // resource.
            fieldDescriptors.add(new EditTextFieldDescriptor("nickname", "Nickname", R.id.basic_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("twitter_user", R.string.label_twitter, R.string.hint_username, R.id.basic_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("linked_in_url", R.string.label_linkedin, R.string.hint_website_url, R.id.basic_fields));
            // Professional Fields
            fieldDescriptors.add(new EditTextFieldDescriptor("organization", R.string.label_company, R.id.professional_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("job_title", R.string.label_job_title, R.id.professional_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("org_website", R.string.label_website, R.string.hint_website_url, R.id.professional_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("business_email", R.string.hint_email, R.id.professional_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("org_street", R.string.hint_org_street, R.id.professional_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("org_city", R.string.hint_city, R.id.professional_fields));
            // The extra resource is the hint shown in the field, here the two-letter hint for the
            // state code; the same pattern repeats for home_state.
            fieldDescriptors.add(new EditTextFieldDescriptor("org_state", R.string.hint_state, R.string.hint_two_letters, R.id.professional_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("org_zip", R.string.hint_zip, R.id.professional_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("org_country", R.string.hint_country, R.id.professional_fields));

            fieldDescriptors.add(new EditTextFieldDescriptor("org_phone", R.string.label_phone, R.id.professional_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("org_fax", R.string.label_fax, R.id.professional_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("assistant", R.string.label_assistant_name, R.id.professional_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("assistant_phone", R.string.label_assistant_phone, R.id.professional_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("assistant_email", R.string.label_assistant_email, R.id.professional_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("org_description", R.string.label_about_your_company, R.id.professional_fields));


            // Personal Info Fields
            fieldDescriptors.add(new EditTextFieldDescriptor("home_street", R.string.hint_home_street, R.id.personal_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("home_city", R.string.hint_city, R.id.personal_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("home_state", R.string.hint_state, R.string.hint_two_letters, R.id.personal_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("home_zip", R.string.hint_zip, R.id.personal_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("home_country", R.string.hint_country, R.id.personal_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("home_phone", R.string.label_phone, R.id.personal_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("home_fax", R.string.label_fax, R.id.personal_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("cell_phone", R.string.label_mobile, R.id.personal_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("personal_email", R.string.hint_email, R.id.personal_fields));

            // The birthdate uses DateFieldDescriptor instead of a text descriptor, as do the
            // per-child birthdates below.
            fieldDescriptors.add(new DateFieldDescriptor("birthdate", R.string.label_birthday, R.id.personal_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("interests", R.string.interests_and_hobbies, R.id.personal_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("affiliations", R.string.label_affiliations, R.string.school_charity, R.id.personal_fields));


            // Involvement fields.
            fieldDescriptors.add(new EditTextFieldDescriptor("forum", R.string.label_forums, R.id.involvement_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("networks", R.string.hint_your_networks, R.id.involvement_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("chapters", R.string.label_chapters, R.id.involvement_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("past", R.string.label_past_positions, R.id.involvement_fields));


            // Family Fields
            fieldDescriptors.add(new EditTextFieldDescriptor("spouse_prefix", R.string.label_honorific, R.string.hint_prefix_name, R.id.family_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("spouse_first", R.string.label_spouse_first_name, R.id.family_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("spouse_middle", R.string.label_spouse_middle_name, R.id.family_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("spouse_last", R.string.label_spouse_last_name, R.id.family_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("spouse_suffix", R.string.label_spouse_title, R.string.hint_suffix_name, R.id.family_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("spouse_nickname", R.string.label_spouse_nickname, R.id.family_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("spouse_cell", R.string.label_spouse_mobile, R.id.family_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("spouse_email", R.string.label_spouse_email, R.id.family_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("spouse_org", R.string.label_spouse_org, R.id.family_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("spouse_job_title", R.string.label_spouse_job_title, R.id.family_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("spouse_org_email", R.string.label_spouse_org_email, R.id.family_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("spouse_org_phone", R.string.label_spouse_org_phone, R.id.family_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("spouse_org_website", R.string.label_spouse_org_website, R.id.family_fields));

            // 7 child fields
            for (int i = 1; i <= 7; i++) {
                String ordinal;
                // Indexes 1 to 3 get irregular suffixes. Indexes 4 to 7 fall through to the
                // default, so i = 5 yields "5th".
                switch (i) {
                    case 1:
                        ordinal = "1st";
                        break;
                    case 2:
                        ordinal = "2nd";
                        break;
                    case 3:
                        ordinal = "3rd";
                        break;
                    default:
                        ordinal = i + "th";
                }
                // These labels are built as plain strings, not resources, because they depend on
                // the loop index.
                fieldDescriptors.add(new EditTextFieldDescriptor("child" + i + "_name", ordinal + " Child Name", R.id.family_fields));
                fieldDescriptors.add(new EditTextFieldDescriptor("child" + i + "_org", ordinal + " Child School", R.id.family_fields));
                fieldDescriptors.add(new DateFieldDescriptor("child" + i + "_birthdate", ordinal + " Child Birthday", R.id.family_fields));
            }
        }
    }

    @Override
    public void onUploadProfile() {
        // A fresh Record and its class are passed to prepareProfileParams, and the result goes
        // straight to uploadProfile.
        uploadProfile(prepareProfileParams(MemberProfileMapping.Record.class, new MemberProfileMapping.Record()));
    }


}
