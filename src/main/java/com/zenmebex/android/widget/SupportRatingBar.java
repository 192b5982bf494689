/*
 * A rating bar that, on devices running API level 24 only, writes 0.6f into the framework's
 * private AbsSeekBar touch progress offset field through reflection right after construction. Both
 * constructors run this step.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.AppCompatRatingBar;
import android.util.AttributeSet;
import android.widget.AbsSeekBar;

import java.lang.reflect.Field;

public class SupportRatingBar extends AppCompatRatingBar {
    public SupportRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        resetTouchOffset();
    }

    public SupportRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        resetTouchOffset();
    }

    /**
     * If the field is missing or cannot be accessed, the stack trace is printed and the bar keeps
     * the framework's own offset.
     */
    private void resetTouchOffset() {
        if(Build.VERSION.SDK_INT == 24) {
            try {
                Field mTouchProgressOffset = AbsSeekBar.class.getDeclaredField("mTouchProgressOffset");
                mTouchProgressOffset.setAccessible(true);
                mTouchProgressOffset.set(this, 0.6f);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
