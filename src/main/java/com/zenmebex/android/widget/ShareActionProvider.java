/*
 * Keeps the support ShareActionProvider's behavior but returns null from onCreateActionView, so it
 * supplies no action view.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.view.View;

public class ShareActionProvider extends android.support.v7.widget.ShareActionProvider {

    public ShareActionProvider(Context context) {
        super(context);
    }

    @Override
    public View onCreateActionView() {
        return null;
    }


}
