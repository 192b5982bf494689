/*
 * Lays out which member profile columns are shown, with which label and in which section of
 * member_profile_view, and loads them for the active gathering. setupFieldDescriptors fills the
 * shared fieldDescriptors list, and initializeProfileLoader hands that list to a
 * MemberProfileLoader with the fragment's view, so the descriptors must exist before the loader is
 * made. The loader's onLoadFinished is extended to also show or hide the member's avatar.
 */
package com.zenmebex.android.fragments;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.loaders.MemberProfileLoader;
import com.zenmebex.android.descriptors.LabeledTextFieldDescriptor;
import com.zenmebex.android.widget.WebImageView;

import java.util.ArrayList;

public class MemberProfileFragment extends ProfileFragment {

    /**
     * Set by the generated binder from profile_image and nulled again when unbound.
     */
    @BindView(R.id.profile_image)
    WebImageView profileImageView;

    @Override
    void setupFieldDescriptors() {
        // 51 is only the starting capacity; the method adds 73 descriptors, 52 fixed ones and 21
        // for children, and the list grows as needed.
        fieldDescriptors = new ArrayList<>(51);
        // Each descriptor names a cursor column, a label string resource and the section container
        // it goes in. The boolean is true for URL, email, phone, fax and Twitter columns and false
        // for the rest.
        fieldDescriptors.add(new LabeledTextFieldDescriptor("prefix_name", R.string.label_honorific, R.id.basic_fields, false));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("first_name", R.string.hint_first_name, R.id.basic_fields, false));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("middle_name", R.string.hint_middle_name, R.id.basic_fields, false));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("last_name", R.string.hint_last_name, R.id.basic_fields, false));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("suffix_name", R.string.label_title, R.id.basic_fields, false));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("nickname", R.string.label_nickname, R.id.basic_fields, false));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("linked_in_url", R.string.label_linkedin, R.id.basic_fields, true));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("twitter_user", R.string.label_twitter, R.id.basic_fields, true));

        // Professional section, 15 columns; some label resources, such as hint_city and
        // hint_state, are shared with the home address below.
        fieldDescriptors.add(new LabeledTextFieldDescriptor("organization", R.string.label_company, R.id.professional_fields, false));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("job_title", R.string.label_job_title, R.id.professional_fields, false));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("org_website", R.string.label_website, R.id.professional_fields, true));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("business_email", R.string.hint_email, R.id.professional_fields, true));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("org_street", R.string.hint_org_street, R.id.professional_fields, false));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("org_city", R.string.hint_city, R.id.professional_fields, false));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("org_state", R.string.hint_state, R.id.professional_fields, false));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("org_zip", R.string.hint_zip, R.id.professional_fields, false));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("org_country", R.string.hint_country, R.id.professional_fields, false));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("org_phone", R.string.label_phone, R.id.professional_fields, true));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("org_fax", R.string.label_fax, R.id.professional_fields, true));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("assistant", R.string.label_assistant, R.id.professional_fields, false));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("assistant_phone", R.string.label_assistant_phone, R.id.professional_fields, true));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("assistant_email", R.string.label_assistant_email, R.id.professional_fields, true));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("org_description", R.string.label_about, R.id.professional_fields, false));

        // Personal section, 12 columns.
        fieldDescriptors.add(new LabeledTextFieldDescriptor("home_street", R.string.hint_home_street, R.id.personal_fields, false));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("home_city", R.string.hint_city, R.id.personal_fields, false));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("home_state", R.string.hint_state, R.id.personal_fields, false));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("home_zip", R.string.hint_zip, R.id.personal_fields, false));

        fieldDescriptors.add(new LabeledTextFieldDescriptor("home_country", R.string.hint_country, R.id.personal_fields, false));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("home_phone", R.string.label_phone, R.id.personal_fields, true));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("home_fax", R.string.label_fax, R.id.personal_fields, true));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("cell_phone", R.string.label_mobile, R.id.personal_fields, true));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("personal_email", R.string.hint_email, R.id.personal_fields, true));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("birthdate", R.string.label_birthday, R.id.personal_fields, false));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("interests", R.string.label_interests, R.id.personal_fields, false));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("affiliations", R.string.label_affiliations, R.id.personal_fields, false));

        // Involvement section, 4 columns.
        fieldDescriptors.add(new LabeledTextFieldDescriptor("forum", R.string.label_forums, R.id.involvement_fields, false));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("networks", R.string.label_networks, R.id.involvement_fields, false));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("chapters", R.string.label_chapters, R.id.involvement_fields, false));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("past", R.string.label_past_positions, R.id.involvement_fields, false));

        // Family section: 13 spouse columns here, then 21 child columns from the loop.
        fieldDescriptors.add(new LabeledTextFieldDescriptor("spouse_prefix", R.string.label_honorific, R.id.family_fields, false));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("spouse_first", R.string.label_spouse_first_name, R.id.family_fields, false));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("spouse_middle", R.string.label_spouse_middle_name, R.id.family_fields, false));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("spouse_last", R.string.label_spouse_last_name, R.id.family_fields, false));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("spouse_suffix", R.string.label_spouse_title, R.id.family_fields, false));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("spouse_nickname", R.string.label_spouse_nickname, R.id.family_fields, false));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("spouse_cell", R.string.label_spouse_mobile, R.id.family_fields, true));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("spouse_email", R.string.label_spouse_email, R.id.family_fields, true));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("spouse_org", R.string.label_spouse_org, R.id.family_fields, false));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("spouse_job_title", R.string.label_spouse_job_title, R.id.family_fields, false));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("spouse_org_email", R.string.label_spouse_org_email, R.id.family_fields, true));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("spouse_org_phone", R.string.label_spouse_org_phone, R.id.family_fields, true));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("spouse_org_website", R.string.label_spouse_org_website, R.id.family_fields, true));

        // Adds three columns per child for i from 1 to 7. Their labels are literal strings built
        // from an ordinal, not resources. For example, i = 2 gives child2_org labelled "2nd Child
        // School", and i = 5 falls to the default case, giving child5_name labelled "5th Child
        // Name".
        for (int i = 1; i <= 7; i++) {
            String number;
            switch (i) {
                case 1:
                    number = "1st";
                    break;
                case 2:
                    number = "2nd";
                    break;
                case 3:
                    number = "3rd";
                    break;
                default:
                    number = i + "th";
            }
            fieldDescriptors.add(new LabeledTextFieldDescriptor("child" + i + "_name", number + " Child Name", R.id.family_fields, false));
            fieldDescriptors.add(new LabeledTextFieldDescriptor("child" + i + "_org", number + " Child School", R.id.family_fields, false));
            fieldDescriptors.add(new LabeledTextFieldDescriptor("child" + i + "_birthdate", number + " Child Birthday", R.id.family_fields, false));
        }
    }

    @Override
    void initializeProfileLoader() {
        // Needs the fragment's view to exist, since it passes getView() as the container the
        // descriptors' sections live in.
        MemberProfileLoader profileLoader = new MemberProfileLoader((Activity) getActivity(),
                (ViewGroup) getView(), fieldDescriptors, getActiveGathering().getId()) {
            @Override
            public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
                super.onLoadFinished(loader, cursor);
                // With no rows the avatar is hidden. Otherwise avatar_image_url is read from
                // whatever row the cursor is on once the superclass has handled the load.
                if (cursor.getCount() > 0) {
                    profileImageView.setVisibility(View.VISIBLE);
                    profileImageView.setImageURL(cursor.getString(cursor.getColumnIndex("avatar_image_url")));
                } else {
                    profileImageView.setVisibility(View.GONE);
                }
            }
        };
        getLoaderManager().initLoader(generateLoaderId(), null, profileLoader);
    }

    @Override
    int getLayout() {
        // This layout must hold profile_image, which the binder requires, and the section
        // containers named by the descriptors.
        return R.layout.member_profile_view;
    }
}
