package com.zenmebex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that is as tall as all its rows, for nesting inside another scrolling list. Rows
 * are checkable (multiple choice).
 */
public class StaticListView extends ListView {

    public StaticListView(Context context) {
        super(context);
        setChoiceMode(CHOICE_MODE_MULTIPLE);
    }

    public StaticListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChoiceMode(CHOICE_MODE_MULTIPLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest AT_MOST height makes the list measure every row instead of scrolling.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
