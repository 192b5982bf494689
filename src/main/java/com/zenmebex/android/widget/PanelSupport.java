package com.zenmebex.android.widget;

import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.util.UI;
import com.google.gson.JsonElement;

/**
 * Parts shared by the home panels: a label row, a numeric setting and a query that runs through
 * the screen's LoaderManager for as long as the panel is on screen.
 */
class PanelSupport {

    interface OnLoaded {
        void onLoaded(Cursor cursor);
    }

    /**
     * Adds the panel's label in its text colour; a panel without a label gets none.
     */
    static TextView addLabel(PanelView panel, String label) {
        if (TextUtils.isEmpty(label)) {
            return null;
        }
        TextView labelView = new TextView(panel.getContext());
        int padding = UI.dpToPx(panel.getContext(), 6);
        labelView.setPadding(padding, padding, padding, 0);
        labelView.setTextColor(panel.primaryTextColor);
        labelView.setTypeface(null, Typeface.BOLD);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        labelView.setText(label);
        panel.addView(labelView);
        return labelView;
    }

    /**
     * A setting's number, or fallback when the setting is absent.
     */
    static int getInt(PanelView panel, String key, int fallback) {
        JsonElement value = panel.getSettingValue(key);
        return value == null ? fallback : value.getAsInt();
    }

    /**
     * Starts a CursorLoader on the screen's LoaderManager; onLoaded gets every result, also after
     * the data changes. The loader is dropped when the panel leaves the window.
     */
    static void load(View panel, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, OnLoaded onLoaded) {
        final Activity activity = (Activity) panel.getContext();
        final int loaderId = activity.generateLoaderId();
        activity.getSupportLoaderManager().initLoader(loaderId, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                return new CursorLoader(activity, uri, projection, selection, selectionArgs, sortOrder);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                if (cursor != null) {
                    onLoaded.onLoaded(cursor);
                }
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
            }
        });
        panel.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                activity.getSupportLoaderManager().destroyLoader(loaderId);
            }
        });
    }
}
