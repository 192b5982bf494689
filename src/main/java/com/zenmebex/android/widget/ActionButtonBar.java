/*
 * A horizontal LinearLayout that draws the action_button_separator drawable between its children,
 * which are ActionButton views added through addButton.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zenmebex.android.R;

public class ActionButtonBar extends LinearLayout {
    public ActionButtonBar(Context context) {
        super(context);
        init();
    }

    public ActionButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ActionButtonBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor calls this, so bars created in code or from XML get the same orientation
     * and dividers. SHOW_DIVIDER_MIDDLE puts separators only between buttons, not at the ends.
     */
    void init() {
        setOrientation(HORIZONTAL);
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        setDividerDrawable(getResources().getDrawable(R.drawable.action_button_separator, null));
    }

    public void addButton(ActionButton actionButton)
    {
       addView(actionButton);
    }
}
