package com.zenmebex.android.widget.customfields;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmebex.android.data.configuration.BasicFeature;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.UI;
import com.google.gson.JsonElement;

/**
 * One configured custom field: its label above an editor (or, read-only, a display) of its value.
 * User edits are reported as JSON; values set through setValue are not.
 */
public abstract class CustomFieldView extends LinearLayout {

    public interface OnChangeListener {
        void onChange(JsonElement change);
    }

    protected final BasicFeature.CustomField field;
    protected final boolean readOnly;
    protected TextView labelView;
    private OnChangeListener onChangeListener;
    private boolean settingValue;

    public CustomFieldView(Context context, BasicFeature.CustomField field, Boolean readOnly) {
        super(context);
        this.field = field;
        this.readOnly = Boolean.TRUE.equals(readOnly);
        setOrientation(VERTICAL);
        int padding = UI.dpToPx(context, 5);
        setPadding(padding, padding, padding, padding);
    }

    public int getFieldID() {
        return field.id;
    }

    public void createSubViews() {
        labelView = new TextView(getContext());
        labelView.setText(field.label);
        addView(labelView);
        createValueViews();
    }

    protected abstract void createValueViews();

    protected abstract void showValue(JsonElement value);

    public void setValue(JsonElement value) {
        settingValue = true;
        try {
            showValue(value);
        } finally {
            settingValue = false;
        }
    }

    public void applyTheme(ColorMap colors) {
        UI.setTextColor(colors, labelView, ColorMap.TextColor.TERTIARY);
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    protected void notifyChange(JsonElement change) {
        if (onChangeListener != null && !settingValue) {
            onChangeListener.onChange(change);
        }
    }
}
