package com.zenmebex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmebex.android.activities.FeatureActivity;
import com.zenmebex.android.activities.GatheringListActivity;
import com.zenmebex.android.activities.HomeActivity;
import com.zenmebex.android.activities.SlidingMenuActivity;
import com.zenmebex.android.activities.SpeakerListActivity;
import com.zenmebex.android.activities.VisitorIdentificationActivity;
import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.android.data.configuration.Feature;
import com.zenmebex.android.data.providers.NoteProvider;
import com.zenmebex.android.data.providers.SpeakerProvider;
import com.zenmebex.android.services.AppConfigurationSyncService;
import com.zenmebex.android.services.GatheringSyncService;
import com.zenmebex.android.util.BroadcastUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of an opened gathering: its sync, the uploads, the home, the sliding menu and notes. */
@RunWith(RobolectricTestRunner.class)
public class GatheringJobsTest {
    Application app;
    final List<String> actions = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void openTheSummit() throws Exception {
        server.StandInServer.reset();
        Host.install();
        app = (Application) RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter(AppConfiguration.ACTION_LOADED);
        filter.addAction(GatheringSyncService.ACTION_START);
        filter.addAction(GatheringSyncService.ACTION_STOP);
        BroadcastUtils.registerLocalBroadcastReceiver(app, new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { actions.add(intent.getAction()); }
        }, filter);
        app.identified(app.getAPIEndpoint().identify(URI.create("https://api.eventapp.example/apps/YOUR_APP_ID/identities")));
        app.reloadConfiguration();
        Host.await(() -> actions.contains(AppConfiguration.ACTION_LOADED));
        app.setActiveGathering(app.getAppConfiguration().getGathering(1));
        Host.await(() -> actions.contains(GatheringSyncService.ACTION_STOP));
    }

    <T extends android.app.Activity> ActivityController<T> open(Class<T> type, Feature feature) {
        Intent intent = new Intent(app, type).putExtra("feature_type", feature.getType()).putExtra("feature_id", feature.getId());
        return Robolectric.buildActivity(type, intent).setup();
    }

    Feature feature(String type) {
        return app.getActiveGathering().getConfiguration().getFeatures().get(type);
    }

    String column(Uri uri, String column, String selection) {
        try (Cursor c = app.getContentResolver().query(uri, new String[]{column}, selection, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    String server(String resource) throws Exception {
        try (Response response = app.getActiveGathering().getEndpoint().get(app.getActiveGathering().getConfiguration().getResourceUri(resource))) {
            return response.body().string();
        }
    }

    @Test
    public void openingTheGatheringSyncsItAndTheMenuButtonSyncsAgainKeepingUnchangedRows() throws Exception {
        assertEquals("[" + AppConfiguration.ACTION_LOADED + ", " + GatheringSyncService.ACTION_START + ", " + GatheringSyncService.ACTION_STOP + "]", actions.toString());
        assertEquals("Byron", column(SpeakerProvider.getContentUri(1), "last_name", "_id = 301"));
        // A row the server has not changed since is kept: the server answers 304 to the stored ETag.
        net.sqlcipher.database.SQLiteDatabase db = com.zenmebex.android.data.GatheringDatabaseOpenHelper.getDatabase(app, 1);
        db.execSQL("UPDATE speakers SET last_name = 'Kept' WHERE _id = 301");

        HomeActivity home = open(HomeActivity.class, feature("home")).get();
        home.findViewById(R.id.synchronize_button).performClick();
        Host.await(() -> actions.lastIndexOf(GatheringSyncService.ACTION_STOP) > actions.indexOf(GatheringSyncService.ACTION_STOP));
        assertEquals("Kept", column(SpeakerProvider.getContentUri(1), "last_name", "_id = 301"));
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(((TextView) home.findViewById(R.id.synchronize_button).findViewById(R.id.label)).getText().toString()
                .startsWith(app.getString(R.string.synchronize_last_date_prefix)));

        // The configuration reload runs on its alarm and schedules its next run.
        int loads = actions.size();
        Host.fireAlarms();
        Host.await(() -> actions.size() > loads + 2);
        assertTrue(shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm() != null);
    }
}
