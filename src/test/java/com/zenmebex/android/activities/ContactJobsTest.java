package com.zenmebex.android.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;

import com.zenmebex.android.Application;
import com.zenmebex.android.Host;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.Feature;
import com.zenmebex.android.services.GatheringSyncService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contact and lead jobs, each from the program's start: the gathering opened and synced, then the feature. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {
    Application app;

    @Before
    public void openTheSummit() throws Exception {
        server.StandInServer.reset();
        Host.install();
        app = (Application) RuntimeEnvironment.getApplication();
        // Host.install binds every service under one default binding; screens bind the sync service by its intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, GatheringSyncService.class),
                new ComponentName(app, GatheringSyncService.class), Robolectric.setupService(GatheringSyncService.class).onBind(null));
        app.identified(app.getAPIEndpoint().identify(URI.create("https://api.eventapp.example/apps/YOUR_APP_ID/identities")));
        app.reloadConfiguration();
        Host.await(app::isAppConfigurationLoaded);
        app.authenticated(app.getAPIEndpoint().authenticate(app.getAppConfiguration().getAuthenticationUri(), "jane@eventapp.example", "summit2024"));
        app.setActiveGathering(app.getAppConfiguration().getGathering(1));
        Host.await(() -> app.getActiveGathering().getLastSyncDate() != null);
    }

    <T extends android.app.Activity> T open(String featureType) {
        Feature feature = app.getActiveGathering().getConfiguration().getFeatures().get(featureType);
        Intent intent = new Intent(app, feature.getActivityClass()).putExtra("feature_id", feature.getId()).putExtra("feature_type", featureType);
        @SuppressWarnings("unchecked") Class<T> type = (Class<T>) feature.getActivityClass();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void theContactListShowsTheContactsAndTheExampleCard() throws Exception {
        ContactListActivity activity = open("contacts");
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        Host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);
        System.out.println("ROWS " + EventJobsTest.rows(list));
    }
}
