/*
 * Swaps a TextView's text with a fade. The view fades out over 200 ms, the new text is set while
 * the view is invisible, and then the animation reverses and fades it back in over another 200 ms.
 */
package com.zenmebex.android.widget;

import android.support.annotation.NonNull;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

class CheckinPromptFadeAnimator {

    private TextView textView;

    public CheckinPromptFadeAnimator(@NonNull TextView textView) {
        this.textView = textView;
    }

    public void animate(@NonNull String text) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(200);
        // One repeat in REVERSE mode runs the 1-to-0 fade back as 0-to-1, and onAnimationRepeat
        // fires between the two halves, at full transparency.
        alphaAnimation.setRepeatCount(1);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @SuppressWarnings("NullableProblems")
            @Override
            public void onAnimationStart(Animation animation) {}

            @SuppressWarnings("NullableProblems")
            @Override
            public void onAnimationEnd(Animation animation) {}

            @SuppressWarnings("NullableProblems")
            @Override
            public void onAnimationRepeat(Animation animation) {
                textView.setText(text);
            }
        });
        textView.startAnimation(alphaAnimation);
    }

}
