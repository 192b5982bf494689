package com.zenmebex.android.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmebex.android.Application;
import com.zenmebex.android.R;
import com.zenmebex.android.api.GatheringUploader;
import com.zenmebex.android.data.providers.FavoriteResourceProvider;
import com.zenmebex.android.services.GatheringSyncService;
import com.zenmebex.android.widget.StaticHeaderListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;

import okhttp3.Response;

import static com.zenmebex.android.activities.SocialAndPeopleScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventScreensTest {
    Application app;

    @Before
    public void openTheSummit() throws Exception {
        server.StandInServer.reset();
        app = (Application) RuntimeEnvironment.getApplication();
        app.identified(app.getAPIEndpoint().identify(URI.create("https://api.eventapp.example/apps/YOUR_APP_ID/identities")));
        app.reloadConfiguration();
        waitFor(app::isAppConfigurationLoaded);
        app.authenticated(app.getAPIEndpoint().authenticate(app.getAppConfiguration().getAuthenticationUri(), "jane@eventapp.example", "summit2024"));
        app.setActiveGathering(app.getAppConfiguration().getGathering(1));
        // Sliding screens bind the sync service on start; the binder is the service's own.
        ComponentName sync = new ComponentName(app, GatheringSyncService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(sync, Robolectric.setupService(GatheringSyncService.class).onBind(null));
    }

    void load(String resource) {
        app.getActiveGathering().getConfiguration().getResourceDependency(resource).load(app.getResources(), app.getContentResolver());
    }

    @Test
    public void anEventIsShownAndItsFavouriteIsUploaded() throws Exception {
        load("events");
        load("speakers");
        Intent intent = new Intent(app, EventActivity.class).putExtra("event_id", 402L);
        EventActivity activity = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
        waitFor(() -> activity.eventName != null && ((StaticHeaderListView) activity.findViewById(R.id.event_speaker_list)).getChildCount() > 0);

        assertEquals("Mobile Breakout", ((TextView) activity.findViewById(R.id.event_name)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.event_credits)).getText().toString().startsWith("CE credits: 0.5"));
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertTrue(menu.findItem(R.id.menu_action_calendar).isVisible());
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_action_check_in));
        assertEquals(402L, shadowOf(activity).getNextStartedActivity().getLongExtra("event_id", 0));

        activity.onOptionsItemSelected(menu.findItem(R.id.menu_action_favorite));
        waitFor(() -> activity.favorite);
        new GatheringUploader(app.getResources(), app.getContentResolver(), app.getActiveGathering()).upload();
        Cursor dirty = app.getContentResolver().query(FavoriteResourceProvider.getEventsContentUri(1), new String[]{"entity_id"},
                "entity_id = 402 AND dirty_at IS NOT NULL", null, null);
        assertEquals(0, dirty.getCount());
        dirty.close();
        try (Response response = app.getActiveGathering().getEndpoint().get(app.getActiveGathering().getConfiguration().getResourceUri("favorited_events"))) {
            assertTrue(response.body().string().contains("402"));
        }
    }

    @Test
    public void theQrScreenDrawsTheProfilesLeadCode() throws Exception {
        load("attendee_profile");
        QrActivity activity = Robolectric.buildActivity(QrActivity.class).setup().get();
        assertEquals("Scan a badge or a session code.", ((TextView) activity.findViewById(R.id.qr_help_text)).getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.qr_code)).getDrawable());
    }

    @Test
    public void theAppLeadFormIsPostedOnceAndReturnsOk() throws Exception {
        assertTrue(app.isPendingRequiredAppLeadSubmission());
        ActivityController<AppLeadActivity> controller = Robolectric.buildActivity(AppLeadActivity.class).setup();
        AppLeadActivity activity = controller.get();
        activity.fields[0].setText("Ada");
        activity.onSubmit(null);
        assertFalse(activity.isFinishing());
        activity.fields[4].setText("ada@example.org");
        activity.onSubmit(null);
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(app.isPendingRequiredAppLeadSubmission());
    }

    @Test
    public void anExhibitorShowsItsSponsorLevelRowsAndFavourite() throws Exception {
        load("exhibitors");
        Intent intent = new Intent(app, ExhibitorActivity.class).putExtra("exhibitor_id", 801L).putExtra("feature_id", 15L);
        ExhibitorActivity activity = Robolectric.buildActivity(ExhibitorActivity.class, intent).setup().get();
        waitFor(() -> activity.loaded);

        assertEquals("Gold", ((TextView) activity.findViewById(R.id.exhibitor_sponsor_level)).getText().toString());
        assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.exhibitor_fields)).getChildCount() >= 4);
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_action_favorite).isVisible());
    }

    @Test
    public void theScheduleHasADayTabPerScheduledDayAndAddsPersonalEvents() throws Exception {
        for (String resource : new String[]{"events", "favorited_events", "assigned_events", "personal_events", "meetings"}) load(resource);
        ScheduledEventListActivity activity = Robolectric.buildActivity(ScheduledEventListActivity.class).setup().get();

        assertEquals(2, activity.tabLayout.getTabCount());
        activity.actionButton.performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonalEventActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(0L, add.getLongExtra("personal_event_id", -1));
    }

    @Test
    public void theCommentListIsTitledAfterItsResource() throws Exception {
        Intent intent = new Intent(app, CommentListActivity.class).putExtra("title", "Opening Keynote")
                .putExtra("entity_id", 401L).putExtra("feature_type", "events");
        CommentListActivity activity = Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
        assertEquals("Opening Keynote", activity.getTitle().toString());
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.comment_list_fragment));
    }

    @Test
    public void theListAndBrowserScreensOpenTheirContent() throws Exception {
        load("events");
        assertNotNull(Robolectric.buildActivity(PosterListActivity.class).setup().get().posterListFragment);
        assertEquals("Calendar", Robolectric.buildActivity(CalendarActivity.class).setup().get().getFeature().getLabel());
        BadgeListActivity badges = Robolectric.buildActivity(BadgeListActivity.class).setup().get();
        assertNotNull(badges.getSupportFragmentManager().findFragmentById(R.id.badge_list_fragment));

        Intent page = new Intent(app, BrowserActivity.class).putExtra("feature_type", "news_feeds").putExtra("url", "https://example.org/news/1");
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, page).setup().get();
        assertEquals("https://example.org/news/1", shadowOf(browser.webView).getLastLoadedUrl());
    }
}
