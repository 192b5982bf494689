package com.zenmebex.android.widget;

import android.content.Context;
import android.view.ViewGroup;

import com.zenmebex.android.data.configuration.ColorMap;

/**
 * Empty space of the panel's height in rows, in the panel's background.
 */
public class PanelSpacerView extends PanelView {

    public PanelSpacerView(Context context, PhonePanel panel, ViewGroup root, ColorMap colors) {
        super(context, panel, root, colors);
        setHeightInRows(panel.height);
    }
}
