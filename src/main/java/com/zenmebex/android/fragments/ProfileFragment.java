/*
 * Builds the profile screen that subclasses share. onCreateView first asks the subclass for its
 * field descriptors and layout, then inflates and binds that layout. It then shows or hides a
 * logout row and a language row based on authentication and language settings. onActivityCreated
 * hands off to the subclass to start loading profile data once the view exists. The logout row
 * leads through a confirmation dialog to dropping the identification and restarting MainActivity,
 * and the language row opens LanguageSelectionActivity.
 */
package com.zenmebex.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmebex.android.Fragment;
import com.zenmebex.android.R;
import com.zenmebex.android.activities.LanguageSelectionActivity;
import com.zenmebex.android.activities.MainActivity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.SupportedLanguage;
import com.zenmebex.android.descriptors.FieldDescriptor;
import com.zenmebex.android.util.UI;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ProfileFragment extends Fragment {

  /**
   * Static, so one list is shared by every instance of every subclass rather than held per
   * fragment.
   */
  static List<FieldDescriptor> fieldDescriptors;

  abstract int getLayout();

  abstract void setupFieldDescriptors();

  abstract void initializeProfileLoader();

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
                           ViewGroup container, Bundle savedInstanceState
  ) {
    // Called before inflating, so whatever the subclass sets up exists before the layout's views
    // are bound.
    setupFieldDescriptors();
    View view = inflater.inflate(getLayout(), container, false);
    // Binds this fragment's annotated fields to views in the layout returned by getLayout, so that
    // layout must contain every bound id.
    ButterKnife.bind(this, view);

    // The subclass layout must contain both logout_field and language_selection_field; if either
    // is missing, findViewById returns null and the visibility calls below throw.
    View logoutView = view.findViewById(R.id.logout_field);
    if (getGDApplication().getIdentification().isAuthenticated()) {
      configureLogoutView(logoutView);
      logoutView.setVisibility(View.VISIBLE);
    } else {
      logoutView.setVisibility(View.GONE);
    }

    View languageSelectionView = view.findViewById(R.id.language_selection_field);
    // The row appears only when there is more than one supported language to choose from and the
    // "language_chosen" preference is true. With a single language, or before that flag is set,
    // the row stays hidden.
    if (getAppConfiguration().getSupportedLanguages().size() > 1 && getGDApplication().getPreferences().getBoolean("language_chosen", false)) {
      configureLanguageSelectionView(languageSelectionView);
      languageSelectionView.setVisibility(View.VISIBLE);
    } else {
      languageSelectionView.setVisibility(View.GONE);
    }

    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Loading starts here rather than in onCreateView, after the hosting activity has finished its
    // own creation.
    initializeProfileLoader();
  }

  /**
   * Colors the label, email and button from the design's palette, fills in the login, and makes
   * the whole row, not only the button, open the logout prompt.
   */
  private void configureLogoutView(View view) {
    Map<Integer, ColorMap.TextColor> textColorsForViewIds = new HashMap<>();
    textColorsForViewIds.put(R.id.label, ColorMap.TextColor.TERTIARY);
    textColorsForViewIds.put(R.id.account_email_address, ColorMap.TextColor.BODY);
    textColorsForViewIds.put(R.id.logout_button, ColorMap.TextColor.ACTION);
    UI.setTextColors(getGatheringDesign().getColors(), view, textColorsForViewIds);

    ((TextView) view.findViewById(R.id.account_email_address)).setText(loggedInAs());
    view.setOnClickListener(v -> promptToLogout());
  }

  private String loggedInAs() {
    return getGDApplication().getIdentification().getLogin();
  }

  /**
   * Only the positive button logs out; the negative listener is empty, so the dialog just closes.
   */
  private void promptToLogout() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.DialogTheme_Style_Light);

    builder.setMessage(R.string.logout_confirmation)
            .setTitle(R.string.label_logout);
    builder.setPositiveButton(R.string.yes, (dialog, which) -> logout());
    builder.setNegativeButton(R.string.no, (dialog, which) -> {
    });

    AlertDialog dialog = builder.create();
    dialog.show();
  }

  /**
   * Drops the identification first, then starts MainActivity and finishes the hosting activity so
   * the back stack does not lead back to this profile.
   */
  private void logout() {
    getGDApplication().resignIdentification();
    startActivity(new Intent(getActivity(), MainActivity.class));
    getActivity().finish();
  }

  private void configureLanguageSelectionView(View view) {
    Map<Integer, ColorMap.TextColor> textColorsForViewIds = new HashMap<>();
    textColorsForViewIds.put(R.id.label, ColorMap.TextColor.TERTIARY);
    textColorsForViewIds.put(R.id.selected_languages, ColorMap.TextColor.BODY);
    textColorsForViewIds.put(R.id.language_selection_button, ColorMap.TextColor.ACTION);
    UI.setTextColors(getGatheringDesign().getColors(), view, textColorsForViewIds);

    ((TextView) view.findViewById(R.id.selected_languages)).setText(getSelectedLanguages());
    // The selected-language text is set only when this view is built, so a change made in the
    // other activity shows once the view is recreated.
    view.setOnClickListener(v -> getContext().startActivity(new Intent(getContext(), LanguageSelectionActivity.class)));
  }

  /**
   * Output follows the order of the configured supported languages, not the stored order, and
   * stored names that are not supported are dropped. Example: stored "French, English" with
   * supported [English, German, French] yields English's then French's toString, joined by ", ".
   */
  private String getSelectedLanguages() {
    ArrayList<String> languages = new ArrayList<>();
    // The stored value is split on exactly ", ", so a name saved with different spacing matches no
    // supported language.
    List<String> selectedLanguageNames = Arrays.asList(getGDApplication().getPreferences().getString("selected_languages").split(", "));
    List<SupportedLanguage> supportedLanguages = getGDApplication().getAppConfiguration().getSupportedLanguages();

    for(SupportedLanguage language : supportedLanguages) {
      if(selectedLanguageNames.contains(language.getName())) {
        languages.add(language.toString());
      }
    }

    // An empty list joins to an empty string, leaving the row's text blank.
    return Joiner.on(", ").join(languages);
  }
}
