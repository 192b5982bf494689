package com.zenmebex.android.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.HomeFeature;
import com.zenmebex.android.util.UI;
import com.google.gson.JsonElement;

/**
 * The home's logo over its three headings (large, medium, small), centred in the panel's text
 * colour. The "title" and "subtitle" settings replace the first two headings; missing parts are
 * left out.
 */
public class PanelTitleView extends PanelView {

    public PanelTitleView(Context context, PhonePanel panel, ViewGroup root, ColorMap colors) {
        super(context, panel, root, colors);
        HomeFeature home = ((Activity) context).getHomeFeature();
        setGravity(Gravity.CENTER);
        int padding = UI.dpToPx(context, 6);
        setPadding(padding, padding, padding, padding);
        if (panel.height > 0) {
            setMinimumHeight(setHeightInRows(panel.height));
            setHeightInPixels(LayoutParams.WRAP_CONTENT);
        }

        if (home.getLogoImage() != null) {
            WebImageView logo = new WebImageView(context);
            logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            logo.setAdjustViewBounds(true);
            // The panel's rows are its least height: the logo takes what the headings leave of
            // it, 80dp at least, and the panel grows to show logo and headings whole.
            addView(logo, new LayoutParams(LayoutParams.MATCH_PARENT, UI.dpToPx(context, 80), 1f));
            logo.setImageURL(home.getLogoImage().getUrl());
        }
        JsonElement title = getSettingValue("title");
        JsonElement subtitle = getSettingValue("subtitle");
        addHeading(title != null ? title.getAsString() : home.getHeading1(), 24, Typeface.BOLD);
        addHeading(subtitle != null ? subtitle.getAsString() : home.getHeading2(), 18, Typeface.NORMAL);
        addHeading(home.getHeading3(), 14, Typeface.NORMAL);
    }

    void addHeading(String text, int sizeDp, int style) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        TextView heading = new TextView(getContext());
        heading.setGravity(Gravity.CENTER);
        heading.setTextColor(primaryTextColor);
        heading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
        heading.setTypeface(null, style);
        heading.setText(text);
        addView(heading);
    }
}
