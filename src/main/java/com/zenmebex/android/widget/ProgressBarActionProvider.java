/*
 * Supplies an action view that is an indeterminate ProgressBar created with the provider's
 * context, with a fixed color filter.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ActionProvider;
import android.view.View;
import android.widget.ProgressBar;

public class ProgressBarActionProvider extends ActionProvider {

    private Context context;

    public ProgressBarActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateActionView() {
        ProgressBar progressBar = new ProgressBar(context);
        Drawable draw = progressBar.getIndeterminateDrawable();
        // The tint is skipped when getIndeterminateDrawable returns null; SRC_ATOP recolors the
        // spinner while keeping its shape.
        if (draw != null) {
            draw.setColorFilter(0xFFDDDDDD, PorterDuff.Mode.SRC_ATOP);
        }
        return progressBar;
    }
}
