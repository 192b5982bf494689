package com.zenmebex.android;

import android.support.v4.content.LocalBroadcastManager;

import com.zenmebex.android.data.GatheringDatabaseOpenHelper;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app's Application as the host starts it for each test: like a new process, it has no local broadcast
 * manager left over from an earlier test (the support library keeps one in a static field that Robolectric
 * does not reset), so receivers of screens from earlier tests no longer hear this test's broadcasts, and no
 * open gathering databases (kept in a static map).
 */
public class HostApplication extends Application {
    @Override public void onCreate() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(GatheringDatabaseOpenHelper.class, "databaseHelpers").clear();
        super.onCreate();
    }
}
