/*
 * Lets the user pick one or more supported languages in a dialog-style list and applies the choice
 * to the app. Selected languages are always shown first, in the order they were picked, followed
 * by the rest in configuration order. Each row click toggles membership in selectedLanguages and
 * rebuilds the adapter contents. On Done, the static setSelectedLanguages stores the names in
 * preferences, sets the API endpoint language and updates the locale from the first pick. The
 * configuration is then reloaded and MainActivity is brought back to the top.
 */
package com.zenmebex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.Application;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.SupportedLanguage;
import com.zenmebex.android.util.PreferencesHelper;
import com.zenmebex.android.util.UI;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LanguageSelectionActivity extends Activity {
    /**
     * Order matters: entries stay in click order, and the first entry decides the locale in
     * setSelectedLanguages.
     */
    List<SupportedLanguage> selectedLanguages = new ArrayList<>();
    Button doneButton;

    /**
     * Joins names with ", ", so English then German is stored as "English, German";
     * loadSelectedLanguages splits on the same separator. The list must be non-empty because
     * names.get(0) is read for the locale.
     */
    public static void setSelectedLanguages(Application app, List<SupportedLanguage> languages) {
        List<String> names = Lists.transform(languages, SupportedLanguage::getName);
        String joinedNames = TextUtils.join(", ", names);
        PreferencesHelper preferences = app.getPreferences();
        preferences.put("language_chosen", true);
        preferences.put("selected_languages", joinedNames);
        preferences.commit();
        app.getAPIEndpoint().setLanguage(joinedNames);
        app.updateLocale(names.get(0));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_selection);
        setTitle(R.string.language_selection);
        UI.forceDialogToFillScreen(getWindow());
        // Touching outside the window does not close it.
        setFinishOnTouchOutside(false);
        doneButton = (Button) findViewById(R.id.done_button);
        doneButton.setOnClickListener(this::onDone);
        ListView listView = (ListView) findViewById(android.R.id.list);
        // The saved selection is loaded before the Done button state is set and before the adapter
        // is built, so the button reflects it and the saved languages start at the top.
        loadSelectedLanguages();
        handleDoneButton();
        final ArrayAdapter<SupportedLanguage> adapter = getAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SupportedLanguage language = adapter.getItem(position);
                // Toggles the tapped language, matched through equals on SupportedLanguage.
                if (selectedLanguages.contains(language)) {
                    selectedLanguages.remove(language);
                } else {
                    selectedLanguages.add(language);
                }

                handleDoneButton();

                // Re-order languages so that selected languages are at top of list.
                adapter.clear();
                // getLanguages is rebuilt from the updated selection, so a newly checked row moves
                // up and an unchecked one drops back into configuration order.
                adapter.addAll(getLanguages());
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Done is enabled only with at least one selection, which setSelectedLanguages needs for its
     * locale lookup.
     */
    void handleDoneButton() {
        if (selectedLanguages.size() > 0) {
            doneButton.setEnabled(true);
        } else {
            doneButton.setEnabled(false);
        }
    }

    private ArrayAdapter<SupportedLanguage> getAdapter() {
        return new ArrayAdapter<SupportedLanguage>(this, android.R.layout.simple_list_item_multiple_choice, android.R.id.text1, getLanguages()) {
            @Override
            public @NonNull
            View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                CheckedTextView textView = (CheckedTextView) row.findViewById(android.R.id.text1);
                // Check state comes from selectedLanguages rather than the ListView's own choice
                // state, because rows change position after every click.
                textView.setChecked(selectedLanguages.contains(getItem(position)));
                return row;
            }
        };
    }

    private ColorMap getColors() {
        return getAppConfiguration().getAppDesign().getColors();
    }

    /**
     * With no saved string the selection stays empty. Saved names matching no supported language
     * are skipped and saved order is kept, e.g. "German, Klingon" yields only German if Klingon is
     * unsupported.
     */
    private void loadSelectedLanguages() {
        PreferencesHelper preferences = getGDApplication().getPreferences();
        if (preferences.getString("selected_languages") == null) {
            return;
        }
        List<String> selected = Arrays.asList(preferences.getString("selected_languages").split(", "));

        List<SupportedLanguage> languages = this.getAppConfiguration().getSupportedLanguages();
        for (String s : selected) {
            for (SupportedLanguage language : languages) {
                if (language.getName().equals(s)) {
                    selectedLanguages.add(language);
                    break;
                }
            }
        }
    }

    /**
     * Example: supported [A, B, C] with selection [C] gives [C, A, B].
     */
    List<SupportedLanguage> getLanguages() {
        List<SupportedLanguage> languages = new ArrayList<>(selectedLanguages);
        for (SupportedLanguage language : this.getAppConfiguration().getSupportedLanguages()) {
            if (!selectedLanguages.contains(language)) {
                languages.add(language);
            }
        }
        return languages;
    }

    /**
     * Saves the selection first so the configuration reload sees it; the reload callback does
     * nothing. CLEAR_TOP returns to an existing MainActivity instance, and this screen finishes.
     */
    public void onDone(View v) {
        LanguageSelectionActivity.setSelectedLanguages(getGDApplication(), selectedLanguages);
        getGDApplication().reloadConfiguration(this, (config) -> {});

        final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
