/*
 * Shows an attendee profile for the active gathering: field descriptors map cursor columns to
 * labelled rows, and a loader fills them along with the avatar, the custom field values and an
 * HTML biography. onResume sets the profile feature's custom field definitions and then starts the
 * loader. Once the profile row has loaded, the user may get a single LinkedIn import prompt,
 * guarded by a stored preference.
 */
package com.zenmebex.android.fragments;

import android.app.AlertDialog;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import butterknife.BindView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.activities.ProfileActivity;
import com.zenmebex.android.data.configuration.Feature;
import com.zenmebex.android.data.loaders.AttendeeProfileLoader;
import com.zenmebex.android.descriptors.AddressFieldDescriptor;
import com.zenmebex.android.descriptors.EmailFieldDescriptor;
import com.zenmebex.android.descriptors.FacebookFieldDescriptor;
import com.zenmebex.android.descriptors.LabeledTextFieldDescriptor;
import com.zenmebex.android.descriptors.LinkedinFieldDescriptor;
import com.zenmebex.android.descriptors.PhoneFieldDescriptor;
import com.zenmebex.android.descriptors.TwitterFieldDescriptor;
import com.zenmebex.android.util.LinkedInProfileHelper;
import com.zenmebex.android.util.PreferencesHelper;
import com.zenmebex.android.util.WebViews;
import com.zenmebex.android.widget.CustomFieldsView;
import com.zenmebex.android.widget.WebImageView;

import java.util.ArrayList;

public class AttendeeProfileFragment extends ProfileFragment {
    @BindView(R.id.profile_image)
    WebImageView profileImageView;

    @BindView(R.id.custom_fields)
    CustomFieldsView customFieldsView;

    @BindView(R.id.html_biography)
    WebView htmlBiographyWebView;

    @Override
    void setupFieldDescriptors() {
        // Each descriptor links a cursor column to a label string and the R.id.unlabeled_fields
        // container. The final flag is true only for the email, phone, Twitter, Facebook and
        // LinkedIn entries.
        fieldDescriptors = new ArrayList<>(21);
        fieldDescriptors.add(new LabeledTextFieldDescriptor("full_name",
                R.string.name, R.id.unlabeled_fields, false));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("organization",
                R.string.label_company, R.id.unlabeled_fields, false));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("job_title",
                R.string.label_job_title, R.id.unlabeled_fields, false));
        fieldDescriptors.add(new EmailFieldDescriptor(
                "display_email", R.string.hint_email,
                R.id.unlabeled_fields, true));
        fieldDescriptors.add(new PhoneFieldDescriptor(
                "display_telephone", R.string.label_phone,
                R.id.unlabeled_fields, true, 0));
        fieldDescriptors.add(new TwitterFieldDescriptor(
                "twitter", R.string.label_twitter,
                R.id.unlabeled_fields, true));
        fieldDescriptors.add(new FacebookFieldDescriptor(
                "facebook_username", R.string.label_facebook,
                R.id.unlabeled_fields, true));
        fieldDescriptors.add(new LinkedinFieldDescriptor(
                "linked_in_url", R.string.label_linkedin,
                R.id.unlabeled_fields, true));
        fieldDescriptors.add(new AddressFieldDescriptor(
                "display_address", R.string.label_address,
                R.id.unlabeled_fields, false));
        fieldDescriptors.add(new LabeledTextFieldDescriptor(
                "biography_text", R.string.biography,
                R.id.unlabeled_fields, false));
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = (Activity) getActivity();
        // If the fragment has no attached activity, it returns before touching any views or
        // starting the loader.
        if (activity == null) return;

        // The profile feature must exist, since getCustomFields is called on it directly. Its
        // definitions are set before the loader starts, so they are already in place when
        // onLoadFinished applies the stored values.
        Feature feature = activity.getFeatures().get("profile");
        customFieldsView.setCustomFields(feature.getCustomFields(),
                getGatheringDesign().getColors());
        initializeProfileLoader();
    }

    void initializeProfileLoader() {
        // The loader receives the fragment's root view and the descriptor list. In onLoadFinished,
        // the super call runs first and the extra columns below are applied after it.
        getLoaderManager().initLoader(generateLoaderId(),
                null,
                new AttendeeProfileLoader((com.zenmebex.android.Activity) getActivity(),
                        (ViewGroup)getView(),
                        fieldDescriptors,
                        getActiveGathering().getId()) {
            public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
                super.onLoadFinished(loader, cursor);
                // An empty cursor hides only the profile image; no other field is changed.
                if (cursor.getCount() > 0) {
                    profileImageView.setImageURL(cursor.getString(cursor.getColumnIndex("avatar_image_url")));
                    customFieldsView.setValuesFromJSON(cursor.getString(cursor.getColumnIndex("custom_values")));
                    String biographyHtml = cursor.getString(cursor.getColumnIndex("biography_html"));
                    WebSettings settings = htmlBiographyWebView.getSettings();
                    settings.setDefaultFixedFontSize(18);
                    settings.setDefaultFontSize(18);
                    // A null or empty biography leaves the WebView without content. Otherwise the
                    // gathering's fragment styles are prepended to the HTML before it is
                    // displayed.
                    if (biographyHtml != null && !biographyHtml.isEmpty()) {
                        WebViews.displayContent(htmlBiographyWebView, getGatheringDesign().prependFragmentStyles(biographyHtml));
                    }

                    // The cast requires the host activity to be a ProfileActivity.
                    ProfileActivity activity = (ProfileActivity)getActivity();
                    LinkedInProfileHelper helper = new LinkedInProfileHelper(activity, getActiveGathering());
                    PreferencesHelper preferences = getGDApplication().getPreferences();
                    // The prompt appears only if the stored flag is false and the helper reports
                    // that an import is possible.
                    if (!preferences.getBoolean("linkedin_profile_imported", false) && helper.canImportLinkedInProfile()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.DialogTheme_Style_Light);
                        builder.setTitle(R.string.import_linkedin_profile);
                        builder.setMessage(R.string.import_linkedin_profile_description);
                        builder.setPositiveButton(R.string.yes,
                                (dialog, which) -> helper.importLinkedInProfile(cursor, fieldDescriptors, customFieldsView));
                        builder.setNegativeButton(R.string.no, null);
                        builder.show();
                        // The flag is saved as soon as the dialog is shown, not when the user
                        // accepts it. So answering no still stops any future prompt, and commit
                        // persists the flag.
                        preferences.put("linkedin_profile_imported", true);
                        preferences.commit();
                    }
                }
                else {
                    profileImageView.setVisibility(View.GONE);
                }
            }
        });
    }

    int getLayout() {
        return R.layout.attendee_profile_view;
    }
}
