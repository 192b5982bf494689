package com.crashlytics.android;

/**
 * Stand-in for Crashlytics (crash reporting, not served): reports go to android.util.Log.
 */
public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        android.util.Log.e(TAG, "Reported exception", throwable);
    }

    public static void log(String message) {
        android.util.Log.i(TAG, message);
    }

    public static void log(int priority, String tag, String message) {
        android.util.Log.println(priority, tag, message);
    }
}
