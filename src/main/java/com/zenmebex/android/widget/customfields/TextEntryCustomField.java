package com.zenmebex.android.widget.customfields;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.widget.TextView;

import com.zenmebex.android.data.configuration.BasicFeature;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.SimpleTextWatcher;
import com.zenmebex.android.util.UI;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/**
 * Free text ("input" fields). The value is a JSON string.
 */
public class TextEntryCustomField extends CustomFieldView {

    TextView valueView;

    public TextEntryCustomField(Context context, BasicFeature.CustomField field, Boolean readOnly) {
        super(context, field, readOnly);
    }

    @Override
    protected void createValueViews() {
        valueView = readOnly ? new TextView(getContext()) : new AppCompatEditText(getContext());
        if (!readOnly) {
            valueView.setHint(field.label);
            valueView.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    notifyChange(new JsonPrimitive(s.toString()));
                }
            });
        }
        addView(valueView);
    }

    @Override
    protected void showValue(JsonElement value) {
        valueView.setText(value == null || value.isJsonNull() ? "" : value.getAsString());
    }

    @Override
    public void applyTheme(ColorMap colors) {
        super.applyTheme(colors);
        UI.setTextColor(colors, valueView, ColorMap.TextColor.BODY);
    }
}
