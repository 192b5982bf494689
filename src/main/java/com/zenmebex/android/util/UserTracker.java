package com.zenmebex.android.util;

/**
 * Page-view tracking. Analytics are off in this build (Config.ANALYTICS_ENABLED), so views are
 * only logged.
 */
public class UserTracker {

    static final String LOG_TAG = "org.ncchca.gd.events.UserTracker";

    public static void pageView(String screen, String title, String path) {
        Log.d(LOG_TAG, String.format("Page view: %s \"%s\" %s", screen, title, path));
    }
}
