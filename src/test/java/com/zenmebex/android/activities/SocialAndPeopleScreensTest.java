package com.zenmebex.android.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.zenmebex.android.Application;
import com.zenmebex.android.R;
import com.zenmebex.android.data.SocialArrayAdapter;
import com.zenmebex.android.data.mappings.MemberProfileMapping;
import com.zenmebex.android.services.GatheringSyncService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocialAndPeopleScreensTest {
    Application app;

    @Before
    public void logInToTheSummit() throws Exception {
        server.StandInServer.reset();
        app = (Application) RuntimeEnvironment.getApplication();
        app.identified(app.getAPIEndpoint().identify(URI.create("https://api.eventapp.example/apps/YOUR_APP_ID/identities")));
        app.reloadConfiguration();
        waitFor(app::isAppConfigurationLoaded);
        app.authenticated(app.getAPIEndpoint().authenticate(app.getAppConfiguration().getAuthenticationUri(), "jane@eventapp.example", "summit2024"));
        app.setActiveGathering(app.getAppConfiguration().getGathering(1));
        // Sliding screens bind the sync service on start; the binder is the service's own.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GatheringSyncService.class),
                Robolectric.setupService(GatheringSyncService.class).onBind(null));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    static SocialArrayAdapter feed(android.app.Activity activity) {
        return (SocialArrayAdapter) ((RecyclerView) activity.findViewById(R.id.social_recycler_view)).getAdapter();
    }

    void load(String resource) {
        app.getActiveGathering().getConfiguration().getResourceDependency(resource).load(app.getResources(), app.getContentResolver());
    }

    @Test
    public void anAttendeesOwnPostsShowOnTheirScreen() throws Exception {
        load("attendees");
        Intent intent = new Intent(app, AttendeeActivity.class).putExtra("attendee_id", 102L);
        AttendeeActivity activity = Robolectric.buildActivity(AttendeeActivity.class, intent).setup().get();
        waitFor(() -> feed(activity).getItemCount() == 1);
        assertEquals(2001L, (long) feed(activity).getItem(0).entityId);
    }

    @Test
    public void aMemberShowsOnlyTheGroupsThatHoldValues() throws Exception {
        load("members");
        MemberActivity activity = Robolectric.buildActivity(MemberActivity.class,
                new Intent(app, MemberActivity.class).putExtra("member_id", 301L)).setup().get();
        waitFor(() -> activity.memberName != null);

        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.basic_fields_label).getVisibility());
        assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.involvement_fields)).getChildCount() > 0);
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.family_fields).getVisibility());
    }

    @Test
    public void theEditedProfileFillsTheRecordAndLeavesEmptyFieldsOut() throws Exception {
        load("member_profile");
        MemberProfileEditActivity activity = Robolectric.buildActivity(MemberProfileEditActivity.class).setup().get();
        waitFor(() -> "Edit Profile".equals(activity.getTitle().toString()));

        MemberProfileMapping.Record record = activity.prepareProfileParams(MemberProfileMapping.Record.class, new MemberProfileMapping.Record());
        assertEquals("Jane", record.first_name);
        assertEquals("Boston", record.chapters);
        assertNull(record.nickname);
        assertEquals(Boolean.TRUE, record.display_profile);
        assertEquals(Boolean.FALSE, record.private_messages);
    }
}
