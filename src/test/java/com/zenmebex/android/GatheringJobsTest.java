package com.zenmebex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;

import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.android.data.providers.SpeakerProvider;
import com.zenmebex.android.services.GatheringSyncService;
import com.zenmebex.android.util.BroadcastUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gathering's jobs: sync, uploads, home, sliding menu, notes. */
@RunWith(RobolectricTestRunner.class)
public class GatheringJobsTest {
    Application app;
    final List<String> actions = new ArrayList<>();

    @Before
    public void openTheSummit() throws Exception {
        server.StandInServer.reset();
        Host.install();
        app = (Application) RuntimeEnvironment.getApplication();
        BroadcastUtils.registerLocalBroadcastReceiver(app, new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { actions.add(intent.getAction()); }
        }, new IntentFilter(AppConfiguration.ACTION_LOADED));
        IntentFilter sync = new IntentFilter(GatheringSyncService.ACTION_START);
        sync.addAction(GatheringSyncService.ACTION_STOP);
        BroadcastUtils.registerLocalBroadcastReceiver(app, new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { actions.add(intent.getAction()); }
        }, sync);
        app.identified(app.getAPIEndpoint().identify(URI.create("https://api.eventapp.example/apps/YOUR_APP_ID/identities")));
        app.reloadConfiguration();
        Host.await(() -> actions.contains(AppConfiguration.ACTION_LOADED));
        app.setActiveGathering(app.getAppConfiguration().getGathering(1));
        Host.await(() -> actions.contains(GatheringSyncService.ACTION_STOP));
    }

    int count(android.net.Uri uri, String selection) {
        try (Cursor c = app.getContentResolver().query(uri, null, selection, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void openingAGatheringLoadsItsResources() throws Exception {
        System.out.println("ACTIONS " + actions);
        System.out.println("SPEAKERS " + count(SpeakerProvider.getContentUri(1), null));
        System.out.println("ETAGS " + app.getGatheringETagStore(1));
    }
}
