package com.zenmebex.android.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

/**
 * Pauses and resumes the loaders with the given IDs in response to the sync service's start and
 * stop broadcasts.
 */
public class GatheringSyncMonitor extends BroadcastReceiver {

    final int[] loaderIds;
    final LoaderManager loaderManager;

    public GatheringSyncMonitor(LoaderManager loaderManager,
                                int... loaderIds) {
        this.loaderManager = loaderManager;
        this.loaderIds = loaderIds;
    }

    // Loaders are paused while a sync is running and resumed once it stops.
    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent must carry an action; any action other than start or stop is ignored.
        if (intent.getAction().equals(GatheringSyncService.ACTION_START)) {
            stopLoaders();
        } else if (intent.getAction().equals(GatheringSyncService.ACTION_STOP)) {
            startLoaders();
        }
    }

    public void startLoaders() {
        for (int loaderId : loaderIds) {
            Loader loader = loaderManager.getLoader(loaderId);
            // IDs with no loader yet in the manager give null and are skipped.
            if (loader != null) {
                loader.startLoading();
            }
        }
    }

    public void stopLoaders() {
        for (int loaderId : loaderIds) {
            Loader loader = loaderManager.getLoader(loaderId);
            if (loader != null) {
                loader.stopLoading();
            }
        }
    }
}
