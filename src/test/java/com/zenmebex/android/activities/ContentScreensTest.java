package com.zenmebex.android.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenmebex.android.Application;
import com.zenmebex.android.Host;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.Feature;
import com.zenmebex.android.data.configuration.Gathering;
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

/** The content features of the Sample Summit, each opened the way its menu button opens it. */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {
    Application app;
    Gathering gathering;

    @Before
    public void openTheSummit() throws Exception {
        server.StandInServer.reset();
        Host.install();
        app = (Application) RuntimeEnvironment.getApplication();
        app.identified(app.getAPIEndpoint().identify(URI.create("https://api.eventapp.example/apps/YOUR_APP_ID/identities")));
        app.reloadConfiguration();
        Host.await(app::isAppConfigurationLoaded);
        app.authenticated(app.getAPIEndpoint().authenticate(app.getAppConfiguration().getAuthenticationUri(), "jane@eventapp.example", "summit2024"));
        app.setActiveGathering(app.getAppConfiguration().getGathering(1));
        gathering = app.getActiveGathering();
        GatheringSyncService.execute(app, gathering);
        Host.await(() -> gathering.getLastSyncDate() != null);
    }

    /** The intent a feature button starts (FeatureButtonManager). */
    Intent open(long featureId) {
        Feature feature = gathering.getConfiguration().getFeatures().get(featureId);
        return new Intent(app, feature.getActivityClass()).putExtra("feature_id", feature.getId()).putExtra("feature_type", feature.getType());
    }

    <T extends android.app.Activity> T start(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Host.settle(300);
        return activity;
    }

    @Test
    public void newsStories() throws Exception {
        NewsStoryListActivity list = start(NewsStoryListActivity.class, open(25));
        assertTrue(list.tabLayout.getTabCount() > 0);
        shadowOf(list).getNextStartedActivity();
    }
}
