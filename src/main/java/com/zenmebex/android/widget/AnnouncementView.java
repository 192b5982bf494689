/*
 * Base for full-width vertical panels with 5dp padding. Subclasses create their children in
 * buildView, then receive colors and cursor data through setColors and bindView.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.UI;

abstract public class AnnouncementView extends LinearLayout {
    public AnnouncementView(Context context) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.TOP);
        setOrientation(VERTICAL);
        int padding = UI.dpToPx(context, 5);
        setPadding(padding, padding, padding, padding);
        // buildView runs inside this constructor, before a subclass's own field initializers and
        // constructor body, so it cannot rely on subclass fields being set.
        buildView();
    }

    public abstract void setColors(ColorMap colorMap);
    public abstract void bindView(CursorHelper cursorHelper);
    protected abstract void buildView();
}
