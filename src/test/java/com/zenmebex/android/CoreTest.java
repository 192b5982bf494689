package com.zenmebex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.zenmebex.android.activities.AppUrlParser;
import com.zenmebex.android.activities.TermsOfServiceActivity;
import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.services.GatheringSyncService;
import com.zenmebex.android.util.BroadcastUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    Application app;
    final List<String> actions = new ArrayList<>();

    @Before
    public void identifyAndLoad() throws Exception {
        app = Host.start();
        BroadcastUtils.registerLocalBroadcastReceiver(app, new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { actions.add(intent.getAction()); }
        }, new IntentFilter(AppConfiguration.ACTION_LOADED));
        Host.identify(app);
        Host.await(() -> !actions.isEmpty());
    }

    @Test
    public void identificationIsKeptAcrossStartsAndTheLoadedConfigurationIsAnnounced() {
        assertTrue(app.getIdentification().isIdentified());
        assertEquals(1, actions.size());

        Application restarted = new Application();
        ReflectionHelpers.callInstanceMethod(android.content.ContextWrapper.class, restarted, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, app.getBaseContext()));
        restarted.onCreate();
        assertEquals(app.getIdentification().getAccessToken(), restarted.getIdentification().getAccessToken());
    }

    @Test
    public void acceptingTheTermsClearsThePendingTerms() {
        assertTrue(app.isPendingRequiredTermsOfService());
        Robolectric.buildActivity(TermsOfServiceActivity.class).setup().get().onAccept(null);
        assertFalse(app.isPendingRequiredTermsOfService());
    }

    @Test
    public void switchingTheGatheringClosesScreensOfTheOldOneAndSyncsTheNewOne() {
        AppConfiguration configuration = app.getAppConfiguration();
        app.setActiveGathering(configuration.getGathering(3));
        Activity oldScreen = Robolectric.buildActivity(Activity.class).setup().get();

        Gathering summit = configuration.getGathering(1);
        app.setActiveGathering(summit);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(oldScreen.isFinishing());
        assertEquals("gathering-1", app.getPusherClient().getGatheringChannel().getName());
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(GatheringSyncService.class.getName(), sync.getComponent().getClassName());
        assertEquals(1L, sync.getLongExtra("gathering_id", 0));

        Intent deepLink = new AppUrlParser(oldScreen, Uri.parse("sampleevents://open.uri/apps/x/gatherings/1/infos")).getIntent();
        assertEquals(1L, deepLink.getLongExtra("gathering_id", 0));
        assertEquals(summit.getConfiguration().getFeatures().get("infos").getActivityClass().getName(), deepLink.getComponent().getClassName());

        // Leaving the gathering (back to the list) closes its screens and drops its channel.
        Activity summitScreen = Robolectric.buildActivity(Activity.class).setup().get();
        app.setActiveGathering(null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(summitScreen.isFinishing());
        assertEquals(null, app.getPusherClient().getGatheringChannel());
    }
}
