/*
 * Runs the given runnable five seconds after postDelayed, on a Handler bound to the calling
 * thread's looper. cancelDelayedRunnable removes it from the most recently created Handler only.
 */
package com.zenmebex.android.widget;

import android.os.Handler;

class DelayedFadeHandler {

    private Runnable runnable;

    private Handler handler;

    public DelayedFadeHandler(Runnable runnable) {
        this.runnable = runnable;
    }

    void postDelayed() {
        handler = new Handler();
        handler.postDelayed(runnable, 5000);
    }

    void cancelDelayedRunnable() {
        handler.removeCallbacks(runnable);
    }
}
