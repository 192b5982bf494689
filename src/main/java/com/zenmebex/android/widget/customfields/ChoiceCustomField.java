package com.zenmebex.android.widget.customfields;

import android.content.Context;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenmebex.android.data.configuration.BasicFeature;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.UI;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Pick any of the configured options. options is a JSON array of strings (or of objects with a
 * "label"), or one string with the options joined by "|". The value is a JSON array of the picked
 * options; read-only, the picked options are listed as text.
 */
public class ChoiceCustomField extends CustomFieldView {

    final ColorMap colorMap;
    final List<String> choices = new ArrayList<>();
    final List<CheckBox> checkBoxes = new ArrayList<>();
    TextView selectionView;

    public ChoiceCustomField(Context context, ColorMap colorMap, BasicFeature.CustomField field, Boolean readOnly) {
        super(context, field, readOnly);
        this.colorMap = colorMap;
        JsonElement options = field.options;
        if (options != null && options.isJsonArray()) {
            for (JsonElement option : options.getAsJsonArray()) {
                JsonElement label = option.isJsonObject() ? option.getAsJsonObject().get("label") : option;
                if (label != null && !label.isJsonNull()) {
                    choices.add(label.getAsString());
                }
            }
        } else if (options != null && options.isJsonPrimitive()) {
            for (String choice : options.getAsString().split("\\|")) {
                choices.add(choice.trim());
            }
        }
    }

    @Override
    protected void createValueViews() {
        if (readOnly) {
            selectionView = new TextView(getContext());
            addView(selectionView);
            return;
        }
        for (String choice : choices) {
            CheckBox checkBox = new AppCompatCheckBox(getContext());
            checkBox.setText(choice);
            checkBox.setOnCheckedChangeListener((button, checked) -> notifyChange(getSelection()));
            checkBoxes.add(checkBox);
            addView(checkBox);
        }
    }

    JsonArray getSelection() {
        JsonArray selection = new JsonArray();
        for (CheckBox checkBox : checkBoxes) {
            if (checkBox.isChecked()) {
                selection.add(checkBox.getText().toString());
            }
        }
        return selection;
    }

    @Override
    protected void showValue(JsonElement value) {
        List<String> picked = new ArrayList<>();
        if (value != null && value.isJsonArray()) {
            for (JsonElement element : value.getAsJsonArray()) {
                picked.add(element.getAsString());
            }
        } else if (value != null && value.isJsonPrimitive()) {
            picked.add(value.getAsString());
        }
        if (readOnly) {
            selectionView.setText(TextUtils.join(", ", picked));
        }
        for (CheckBox checkBox : checkBoxes) {
            checkBox.setChecked(picked.contains(checkBox.getText().toString()));
        }
    }

    @Override
    public void applyTheme(ColorMap colors) {
        super.applyTheme(colors);
        if (selectionView != null) {
            UI.setTextColor(colors, selectionView, ColorMap.TextColor.BODY);
        }
        for (CheckBox checkBox : checkBoxes) {
            UI.setTextColor(colors, checkBox, ColorMap.TextColor.BODY);
            CompoundButtonCompat.setButtonTintList(checkBox, UI.compoundDrawableColorStateList(colors));
        }
    }
}
