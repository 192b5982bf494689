package com.zenmebex.android.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform ViewFlipper under the app's name, so layouts can name it as widget.ViewFlipper.
 */
public class ViewFlipper extends android.widget.ViewFlipper {

    public ViewFlipper(Context context) {
        super(context);
    }

    public ViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
