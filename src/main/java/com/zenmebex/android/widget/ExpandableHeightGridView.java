package com.zenmebex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A GridView that, when expanded, is as tall as all its cells, for use inside a scrolling list.
 * Taps on the empty space around the cells go to the outside-items listener.
 */
public class ExpandableHeightGridView extends GridView {

    private boolean expanded;
    private Runnable outsideItemsClickListener;

    public ExpandableHeightGridView(Context context) {
        super(context);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        requestLayout();
    }

    public void setOutsideItemsClickListener(Runnable outsideItemsClickListener) {
        this.outsideItemsClickListener = outsideItemsClickListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (outsideItemsClickListener != null && event.getActionMasked() == MotionEvent.ACTION_UP
                && pointToPosition((int) event.getX(), (int) event.getY()) == INVALID_POSITION) {
            outsideItemsClickListener.run();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
