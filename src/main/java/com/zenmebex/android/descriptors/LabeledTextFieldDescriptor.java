/*
 * Adds a label to a text field: the label comes from a string or from a resource id resolved in
 * bindView, and takes the design's tertiary color. The parent then binds the value itself.
 */
package com.zenmebex.android.descriptors;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.GatheringDesign;
import com.zenmebex.android.util.UI;

public class LabeledTextFieldDescriptor extends TextFieldDescriptor {

    private int labelId;
    private String label;

    public LabeledTextFieldDescriptor(String columnName, String label, int viewGroupId, boolean singleLine) {
        super(columnName, viewGroupId, singleLine);
        this.label = label;
    }

    public LabeledTextFieldDescriptor(String columnName, int labelId, int viewGroupId, boolean singleLine) {
        super(columnName, viewGroupId, singleLine);
        this.labelId = labelId;
    }

    @Override
    protected void bindView(Context context, GatheringDesign design, View view, String value) {
        TextView label_view = view.findViewById(R.id.label);
        // A positive id overwrites the stored string on every bind; with an id of 0, the string
        // from the constructor is shown.
        if (labelId > 0) {
            label = context.getResources().getString(labelId);
        }
        label_view.setText(label);
        UI.setTextColor(design.getColors(), label_view, ColorMap.TextColor.TERTIARY);
        // The parent binds the value after the label has been set.
        super.bindView(context, design, view, value);
    }
}
