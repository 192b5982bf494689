/*
 * Displays the column value as HTML in a WebView, with the design's fragment styles prepended to
 * the content.
 */
package com.zenmebex.android.descriptors;

import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.GatheringDesign;
import com.zenmebex.android.util.WebViews;

public class HTMLFieldDescriptor extends FieldDescriptor {

    public HTMLFieldDescriptor(String columnName, int viewGroupId) {
        super(columnName, R.layout.html_field_descriptor, viewGroupId);
    }

    @Override
    protected void bindView(Context context, GatheringDesign design, View view, String value) {
        WebView value_view = view.findViewById(R.id.value);

        // Make the text bigger
        WebSettings settings = value_view.getSettings();
        // Both the fixed-width and the proportional default font sizes are raised to 18, so both
        // kinds of text appear larger.
        settings.setDefaultFixedFontSize(18);
        settings.setDefaultFontSize(18);

        WebViews.displayContent(value_view, design.prependFragmentStyles(value));
    }
}
