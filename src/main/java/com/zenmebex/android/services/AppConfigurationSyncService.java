package com.zenmebex.android.services;

import android.content.Intent;

import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.android.util.Log;

public class AppConfigurationSyncService extends LocalService {

    final static String LOG_TAG = "org.ncchca.gd.events.AppConfigurationSyncService";
    public static final String SERVICE_ID = "org.ncchca.gd.events.AppConfigurationSyncService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (getGDApplication().isApplicationActive()) {
            Log.i(LOG_TAG, "Starting synchronization of " + AppConfiguration.class + "...");
            getGDApplication().reloadConfiguration();
        }
        // Rescheduled even when the app is inactive, so the periodic reload continues; with no
        // extras the next run comes after the default ten minutes.
        Scheduler.scheduleExecution(this, AppConfigurationSyncService.class);
        return START_NOT_STICKY;
    }
}
