/*
 * Builds a weighted button for a horizontal bar from an inflated layout with an icon, a label and
 * a progress bar, colored from a ColorMap. showProgressBar swaps the icon for the spinner, shows
 * temporary text and disables clicks. hideProgressBar restores the icon, the stored label and
 * clicks. The button starts hidden, so callers must make it visible.
 */
package com.zenmebex.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.UI;

@SuppressLint("ViewConstructor")
public class ActionButton extends LinearLayout {
    private final ImageView iconView;
    private final TextView labelView;
    private ProgressBar progressBar;
    private String label;
    private ColorMap colorMap;

    public ActionButton(Context context, ColorMap colorMap, int icon, String label) {
        super(context);

        inflate(getContext(), R.layout.action_button, this);

        setColorMap(colorMap);

        setOrientation(HORIZONTAL);
        // A width of 0 with weight 1 makes the buttons in one horizontal LinearLayout split its
        // width equally.
        setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        iconView = (ImageView)findViewById(R.id.icon);
        labelView = (TextView)findViewById(R.id.label);
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);

        iconView.setImageResource(icon);

        if (label != null) {
            setLabel(label);
        }

        final int textColor = colorMap.getColor(ColorMap.TextColor.BUTTON.colorName);
        labelView.setTextColor(textColor);
        // mutate() gives this view its own drawable state, so the tint does not change other
        // images that share the same icon resource.
        iconView.getDrawable().mutate().setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);

        setVisibility(GONE);
    }

    public void showProgressBar(String label) {
        labelView.setText(label);
        progressBar.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        iconView.setVisibility(GONE);
        setClickable(false);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(GONE);
        iconView.setVisibility(VISIBLE);
        labelView.setText(label);
        setClickable(true);
    }

    public void setLabel(String label) {
        // The label is always stored so hideProgressBar can restore it, but the shown text is left
        // alone while the progress text is on screen.
        this.label = label;
        if (progressBar.getVisibility() != VISIBLE) {
            labelView.setText(label);
        }
    }

    /**
     * Highlighted buttons use the "action" color and others use "button_bg". setColorMap must have
     * run first, as it does in the constructor.
     */
    public void setHighlighted(boolean isHighlighted) {
        setBackgroundColor(
                this.colorMap.getColor(isHighlighted ? "action" : "button_bg")
        );
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        super.setBackgroundColor(backgroundColor);

        Drawable drawable = progressBar.getIndeterminateDrawable().mutate();
        if (drawable != null) {
            // The spinner is drawn black when UI.isLightColor is true for the new background and
            // white otherwise.
            drawable.setColorFilter(UI.isLightColor(backgroundColor) ? Color.BLACK : Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void setColorMap(ColorMap colorMap) {
        this.colorMap = colorMap;
    }
}
