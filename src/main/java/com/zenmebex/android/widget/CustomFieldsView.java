/*
 * Renders a vertical list of custom form fields and keeps their current values as JSON.
 * setCustomFields must come first: it builds one view for each field of a supported type and
 * stores it in customFieldViews by id. Each view's change callback writes into customFieldValues
 * and then tells the outer listener. setValuesFromJSON fills both the views and the value table
 * from a JSON object keyed by field id, and getValuesAsJSON writes that table back out in the same
 * shape. In read-only mode, fields without a usable value are removed from the layout after
 * loading.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.widget.LinearLayout;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.BasicFeature;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.widget.customfields.ChoiceCustomField;
import com.zenmebex.android.widget.customfields.CustomFieldView;
import com.zenmebex.android.widget.customfields.RatingCustomField;
import com.zenmebex.android.widget.customfields.TextEntryCustomField;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class CustomFieldsView extends LinearLayout {

    public interface OnChangeListener {
        void onChanged();
    }

    /**
     * Field views keyed by field id, used to find the view for each incoming JSON value.
     */
    SparseArray<CustomFieldView> customFieldViews = new SparseArray<>();
    /**
     * Current value per field id. Hashtable rejects null values, so a cleared field is stored as
     * JsonNull.INSTANCE instead.
     */
    Hashtable<Integer, JsonElement> customFieldValues = new Hashtable<>();
    OnChangeListener onChangeListener;
    AttributeSet attrs;

    ColorMap colorMap;
    /**
     * Read from index 0 of the CustomFieldsView styleable and passed to every field view. It also
     * turns on the removal of empty fields in setValuesFromJSON.
     */
    Boolean readOnly;

    public CustomFieldsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        setOrientation(VERTICAL);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFieldsView, 0, 0);
        readOnly = a.getBoolean(0, false);
        a.recycle();
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    public void setValuesFromJSON(String json) {
        Gson gson = new Gson();
        // Gson yields null for a null or empty string, and then nothing changes. Keys must be
        // decimal ids, because parseInt throws on anything else; for example {"12":"yes"} sets
        // field 12.
        JsonObject values = gson.fromJson(json, JsonObject.class);
        if (values != null) {
            for (Map.Entry<String, JsonElement> value : values.entrySet()) {
                Integer id = Integer.parseInt(value.getKey());
                CustomFieldView customFieldView = customFieldViews.get(id);

                if (customFieldView != null) {
                    customFieldValues.put(customFieldView.getFieldID(), value.getValue());

                    customFieldView.setValue(value.getValue());
                } else {
                    // Ids with no matching view are logged and skipped, so their values never
                    // reach getValuesAsJSON.
                    Log.d("error", "set value of custom field id: " + id);
                }
            }
            // The loop runs over customFieldViews rather than the layout's children, so removing
            // views does not shift its index. Removed views stay in the map.
            if (readOnly) {
                for (int i = 0; i < customFieldViews.size(); i++) {
                    CustomFieldView view = customFieldViews.valueAt(i);
                    JsonElement jsonElement = customFieldValues.get(view.getFieldID());

                    if (jsonElement == null || jsonElement == JsonNull.INSTANCE) {
                        this.removeView(view);
                    } else {
                        Boolean isEmptyArray = jsonElement.isJsonArray() && jsonElement.getAsJsonArray().size() == 0;
                        // An empty string counts as empty, but a number such as 0 does not, since
                        // getAsString gives "0".
                        Boolean isEmptyPrimitive = jsonElement.isJsonPrimitive() && jsonElement.getAsString().isEmpty();

                        if (isEmptyArray || isEmptyPrimitive) {
                            this.removeView(view);
                        }
                    }
                }
            }
        }
    }

    public String getValuesAsJSON() {
        GsonBuilder builder = new GsonBuilder();
        // Without this, JsonNull entries would be dropped instead of written as null. The Integer
        // keys become string keys, for example {"12":"yes","13":null}, which is the shape
        // setValuesFromJSON reads.
        builder.serializeNulls();
        Gson gson = builder.create();

        return gson.toJson(customFieldValues);
    }

    public void setCustomFields(List<BasicFeature.CustomField> customFields, ColorMap colorMap) {

        this.colorMap = colorMap;
        // Both tables and all child views are reset, so values from an earlier field set never
        // carry over.
        customFieldViews.clear();
        customFieldValues.clear();

        removeAllViews();

        if (customFields != null) {
            for (BasicFeature.CustomField field : customFields) {

                CustomFieldView customFieldView = null;

                // Any other field_type produces no view, and that field is skipped.
                switch (field.field_type) {
                    case "choice":
                        customFieldView = new ChoiceCustomField(this.getContext(), colorMap, field,  readOnly);
                        break;
                    case "rating":
                        customFieldView = new RatingCustomField(this.getContext(), field, readOnly);
                        break;
                    case "input":
                        customFieldView = new TextEntryCustomField(this.getContext(), field, readOnly);
                        break;
                }

                if (customFieldView != null) {
                    customFieldView.createSubViews();
                    customFieldView.applyTheme(colorMap);

                    customFieldView.setOnChangeListener(change -> {
                        // A null change is stored as JsonNull so that it serializes as null. The
                        // table is updated before the outer listener runs, so a listener that
                        // calls getValuesAsJSON sees the new value.
                        customFieldValues.put(field.id, change == null ? JsonNull.INSTANCE : change);

                        if (onChangeListener != null) {
                            onChangeListener.onChanged();
                        }
                    });

                    customFieldViews.put(field.id, customFieldView);
                    addView(customFieldView);
                }
            }
        }
    }
}
