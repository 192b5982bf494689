package com.zenmebex.android.services;

import android.content.ComponentName;
import android.os.IBinder;

import com.zenmebex.android.Activity;

public class SynchronizationProgressMonitor extends GatheringSyncServiceConnection {

    protected Activity activity;

    public SynchronizationProgressMonitor(Activity activity) {
        // Not bound on construction; bindToService must be called.
        super(activity, false);
        this.activity = activity;
    }

    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        super.onServiceConnected(componentName, iBinder);
        // Covers a sync that began before binding, whose ACTION_START was missed.
        if (service.isSyncing()) {
            onSyncStarted(service);
        }
    }

    @Override
    protected void onSyncStarted(GatheringSyncService service) {
        if (!activity.disableIndeterminateProgressBar) {
            activity.setSupportProgressBarIndeterminateVisibility(true);
        }
    }

    @Override
    protected void onSyncStopped(GatheringSyncService service) {
        // Always hidden, even when the disable flag kept it from being shown.
        activity.setSupportProgressBarIndeterminateVisibility(false);
    }
}
