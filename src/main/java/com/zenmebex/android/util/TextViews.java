/*
 * Shows a message in a TextView for 4 seconds, then restores the previous text and clickable state
 * and calls a callback. setupFlashHandler records the old state and makes the view unclickable, so
 * each flashMessage calls it before setting the message text. The overloads without a callback
 * pass one that does nothing.
 */
package com.zenmebex.android.util;

import android.os.Handler;
import android.widget.TextView;

public class TextViews {

    public interface FlashMessageCallback {
        void onFinish(TextView textView);
    }

    public static void flashMessage(final TextView textView, final int messageId) {
        flashMessage(textView, messageId, new FlashMessageCallback() {
            @Override
            public void onFinish(TextView textView) {
            }
        });
    }

    public static void flashMessage(final TextView textView, final int messageId,
                                    FlashMessageCallback callback) {
        setupFlashHandler(textView, callback);
        textView.setText(messageId);
    }

    public static void flashMessage(final TextView textView, final String text) {
        FlashMessageCallback callback = new FlashMessageCallback() {
            @Override
            public void onFinish(TextView textView) {
            }
        };
        setupFlashHandler(textView, callback);
        textView.setText(text);
    }

    private static void setupFlashHandler(final TextView textView,
                                          final FlashMessageCallback callback) {
        // A second flash within 4 seconds records the first message as the text to restore.
        final String current = textView.getText().toString();
        final boolean clickable = textView.isClickable();
        textView.setClickable(false);

        // The handler uses the calling thread's looper, so calls must come from a thread that has
        // one, normally the main thread.
        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                textView.setText(current);
                textView.setClickable(clickable);
                callback.onFinish(textView);
            }
        };

        handler.postDelayed(runnable, 4000);
    }
}
