/*
 * Renders one configured panel as a vertical LinearLayout that attaches itself to a parent and
 * styles itself from a PhonePanel. The constructor adds the view to root first, then sets a
 * wrap-content height, margins, colors and a tinted background. The background step reads the
 * alpha and color that setupColors stores, so that order matters. The height can later be forced
 * in pixels or in rows of a 24-row grid, and getSettingValue reads entries from the panel's JSON
 * settings.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.UI;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

public class PanelView extends LinearLayout {

    ViewGroup root;
    ColorMap colors;
    PhonePanel myPanel;
    String background_color;
    int primaryTextColor;
    /**
     * Background opacity in the 0 to 255 range that Drawable.setAlpha takes, derived from the
     * panel's 0 to 1 fraction.
     */
    int alpha;
    JsonObject panelSettings;


    public PanelView(Context context) {
        super(context);
    }

    public int getPanelBackgroundColor() {
        return Color.parseColor(background_color);
    }

    public PanelView(Context context, PhonePanel panel, ViewGroup root, ColorMap colors) {
        super(context);
        this.root = root;
        this.colors = colors;
        this.myPanel = panel;
        this.panelSettings = myPanel.settings.getAsJsonObject();
        // Adding to root makes root supply default layout params; until then getLayoutParams
        // returns null, and the cast below needs root to hand out LinearLayout.LayoutParams.
        root.addView(this);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        params.height = LayoutParams.WRAP_CONTENT;
        setLayoutParams(params);
        setupMargins();
        setupColors(panel);
        setupBackground(this);
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setHeightInPixels(int value) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        params.height = value;
        setLayoutParams(params);
    }

    /**
     * Returns the height it set. Row height is one twenty-fourth of the larger of the usable
     * height and the screen width, so the width is used instead when the usable height is smaller.
     */
    public int setHeightInRows(int numberOfRows) {
        int rowHeight;
        Point outPoint = new Point();
        Activity ctx = (Activity) getContext();
        ctx.getWindowManager().getDefaultDisplay().getSize(outPoint);
        // The status bar and action bar heights each stay 0 when the platform does not provide
        // them, leaving more of the display height usable.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        int screenWidth = outPoint.x;
        int screenHeight = outPoint.y;
        int usableScreenHeight = screenHeight - statusBarHeight - actionBarHeight;
        // Use the larger of the usable height and the screen width
        if (usableScreenHeight <= screenWidth) {
            usableScreenHeight = screenWidth;
        }
        // Integer division truncates: a 1080 by 1920 display with a 63 px status bar and a 147 px
        // action bar gives a usable height of 1710, a rowHeight of 71, and 284 px for four rows.
        rowHeight = usableScreenHeight / 24;
        int panelHeight = rowHeight * numberOfRows;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        params.height = panelHeight;
        setLayoutParams(params);
        return panelHeight;
    }

    void setupColors(PhonePanel panel) {
        background_color = panel.background_color;
        // The cast truncates: a background_alpha of 0.5 gives 127, and 1.0 gives 255.
        alpha = (int) (panel.background_alpha * 255);
        primaryTextColor = Color.parseColor(panel.primary_text_color);
    }

    void setupMargins() {
        // Each side gets a fixed margin when its flag is set and 0 otherwise: 3 dp top and bottom,
        // 6 dp left and right. The Boolean flags are unboxed, so they must not be null.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        if (myPanel.margin_top) {
            params.topMargin = UI.dpToPx(getContext(), 3);
        } else {
            params.topMargin = 0;
        }
        if (myPanel.margin_bottom) {
            params.bottomMargin = UI.dpToPx(getContext(), 3);
        } else {
            params.bottomMargin = 0;
        }
        if (myPanel.margin_right) {
            params.rightMargin = UI.dpToPx(getContext(), 6);
        } else {
            params.rightMargin = 0;
        }
        if (myPanel.margin_left) {
            params.leftMargin = UI.dpToPx(getContext(), 6);
        } else {
            params.leftMargin = 0;
        }
        setLayoutParams(params);
    }


    /**
     * A side counts as rounded only when its own margin and both the left and right margins are
     * set. For example, top, left and right margins without a bottom margin give rounded_rect_top.
     */
    int getBackgroundDrawable() {
        boolean top = myPanel.margin_top && myPanel.margin_left && myPanel.margin_right;
        boolean bottom = myPanel.margin_bottom && myPanel.margin_left && myPanel.margin_right;
        if ((bottom) && (top)) {
            return R.drawable.rounded_rect_all;
        }
        if ((bottom) && (!top)) {
            return R.drawable.rounded_rect_bottom;
        }
        if (!bottom && top) {
            return R.drawable.rounded_rect_top;
        }
        if (!bottom && !top) {
            return R.drawable.rect;
        }
        return R.drawable.rect;
    }

    /**
     * Applies the same top and bottom rules as getBackgroundDrawable, but picks the left-corner
     * variants.
     */
    int getLeftHeaderDrawable() {
        boolean top = myPanel.margin_top && myPanel.margin_left && myPanel.margin_right;
        boolean bottom = myPanel.margin_bottom && myPanel.margin_left && myPanel.margin_right;
        if ((top) && (bottom)) {
            return R.drawable.rounded_rect_left;
        }
        if (top) {
            return R.drawable.rounded_rect_top_left;
        }
        if (bottom) {
            return R.drawable.rounded_rect_bottom_left;
        }
        return R.drawable.rect;
    }

    int getHeaderDrawable() {
        boolean top = myPanel.margin_top && myPanel.margin_left && myPanel.margin_right;
        if (top) {
            return R.drawable.rounded_rect_top;
        }
        return R.drawable.rect;
    }

    void setupBackground(View panel) {
        // SRC_ATOP paints the configured color only where the resource shape has coverage, so the
        // shape keeps its outline while taking the panel color and alpha.
        panel.setBackgroundResource(getBackgroundDrawable());
        Drawable bk = panel.getBackground();
        bk.setAlpha(alpha);
        bk.setColorFilter(Color.parseColor(background_color), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Each settings key maps to an object with a value member. This returns that member, or null
     * when the key is absent or the value is missing or JSON null; for example
     * {"title":{"value":"Hi"}} yields "Hi" for title. A key that maps to a non-object throws from
     * getAsJsonObject.
     */
    JsonElement getSettingValue(String key) {
        JsonElement element = panelSettings.get(key);
        if (element == null) {
            return null;
        }
        JsonObject parsed = panelSettings.get(key).getAsJsonObject();
        return (parsed == null || parsed.get("value") == null || parsed.get("value") == JsonNull.INSTANCE) ? null : parsed.get("value");
    }
}
