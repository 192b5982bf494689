package com.zenmebex.android.util;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.widget.WebImageView;

import java.util.Map;

/**
 * Like a SimpleCursorAdapter for a single view: the first row of the cursor is bound into the
 * views named by id, whose text is coloured from the colour map.
 */
public class SimpleViewAdapter {

    /**
     * Returns true when it bound the view itself, false to let the default text binding run.
     */
    public interface ViewBinder {
        boolean setViewValue(View view, Cursor cursor, int columnIndex);
    }

    final View view;
    final String[] from;
    final int[] to;
    ViewBinder viewBinder;
    Cursor cursor;

    public SimpleViewAdapter(Context context, int layoutId, ColorMap colors, Map<Integer, ColorMap.TextColor> textColors, String[] from, int[] to) {
        this(context, LayoutInflater.from(context).inflate(layoutId, null), colors, textColors, from, to);
    }

    public SimpleViewAdapter(Context context, View view, ColorMap colors, Map<Integer, ColorMap.TextColor> textColors, String[] from, int[] to) {
        this.view = view;
        this.from = from;
        this.to = to;
        UI.setTextColors(colors, view, textColors);
    }

    public View getView() {
        return view;
    }

    public void setViewBinder(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    /**
     * Binds the cursor's first row; a null or empty cursor leaves the views as they are.
     */
    public Cursor swapCursor(Cursor newCursor) {
        Cursor oldCursor = cursor;
        cursor = newCursor;
        if (cursor != null && cursor.moveToFirst()) {
            bindView();
        }
        return oldCursor;
    }

    void bindView() {
        for (int i = 0; i < from.length && i < to.length; i++) {
            View target = view.findViewById(to[i]);
            int columnIndex = cursor.getColumnIndex(from[i]);
            if (target == null || columnIndex < 0) {
                continue;
            }
            if (viewBinder != null && viewBinder.setViewValue(target, cursor, columnIndex)) {
                continue;
            }
            String value = cursor.getString(columnIndex);
            if (target instanceof WebImageView) {
                if (value != null) {
                    ((WebImageView) target).setImageURL(value);
                }
            } else if (target instanceof TextView) {
                ((TextView) target).setText(value == null ? "" : value);
            }
        }
    }
}
