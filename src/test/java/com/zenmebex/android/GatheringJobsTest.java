package com.zenmebex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmebex.android.activities.FeatureActivity;
import com.zenmebex.android.activities.GatheringListActivity;
import com.zenmebex.android.activities.HomeActivity;
import com.zenmebex.android.activities.ProfileActivity;
import com.zenmebex.android.activities.SlidingMenuActivity;
import com.zenmebex.android.activities.VisitorIdentificationActivity;
import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.android.data.configuration.Feature;
import com.zenmebex.android.data.providers.NoteProvider;
import com.zenmebex.android.data.providers.SpeakerProvider;
import com.zenmebex.android.services.GatheringSyncService;
import com.zenmebex.android.data.providers.CheckInProvider;
import com.zenmebex.android.data.providers.CompletedTaskProvider;
import com.zenmebex.android.data.providers.ContactProvider;
import com.zenmebex.android.data.providers.FavoriteResourceProvider;
import com.zenmebex.android.data.providers.LeadProvider;
import com.zenmebex.android.data.providers.LikeProvider;
import com.zenmebex.android.data.providers.MessageProvider;
import com.zenmebex.android.data.providers.NewsStoryViewsProvider;
import com.zenmebex.android.data.providers.PersonalEventProvider;
import com.zenmebex.android.data.providers.RatingProvider;
import com.zenmebex.android.data.providers.SocialObjectProvider;
import com.zenmebex.android.data.providers.SurveyAnswerProvider;
import com.zenmebex.android.data.providers.SurveyResponseProvider;
import com.zenmebex.android.fragments.AnnouncementFragment;
import com.zenmebex.android.util.BroadcastUtils;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.UploadManager;
import com.zenmebex.android.view_models.SocialViewHolder;
import com.zenmebex.android.widget.PanelActivityFeedView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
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
        app = Host.start();
        IntentFilter filter = new IntentFilter(AppConfiguration.ACTION_LOADED);
        filter.addAction(GatheringSyncService.ACTION_START);
        filter.addAction(GatheringSyncService.ACTION_STOP);
        BroadcastUtils.registerLocalBroadcastReceiver(app, new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { actions.add(intent.getAction()); }
        }, filter);
        Host.identify(app);
        // The loader thread broadcasts ACTION_LOADED after the configuration reads as loaded.
        Host.await(() -> actions.contains(AppConfiguration.ACTION_LOADED));
        Host.openGathering(app, 1);
        Host.await(() -> actions.contains(GatheringSyncService.ACTION_STOP));
    }

    @After
    public void finish() throws Exception {
        Host.finish();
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
        assertEquals("Byron", column(SpeakerProvider.getContentUri(1), "last_name", "_id = 201"));
        // A row the server has not changed since is kept: the server answers 304 to the stored ETag.
        net.sqlcipher.database.SQLiteDatabase db = com.zenmebex.android.data.GatheringDatabaseOpenHelper.getDatabase(app, 1);
        db.execSQL("UPDATE speakers SET last_name = 'Kept' WHERE _id = 201");

        HomeActivity home = open(HomeActivity.class, feature("home")).get();
        app.getActiveGathering().setLastSyncDate(new Date(0)); // as if the last sync were long ago
        TextView label = home.findViewById(R.id.synchronize_button).findViewById(R.id.label);
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        String before = label.getText().toString();
        home.findViewById(R.id.synchronize_button).performClick();
        Host.await(() -> actions.lastIndexOf(GatheringSyncService.ACTION_STOP) > actions.indexOf(GatheringSyncService.ACTION_STOP));
        assertEquals("Kept", column(SpeakerProvider.getContentUri(1), "last_name", "_id = 201"));
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(View.GONE, ((Activity) home).progressBar.getVisibility());
        assertTrue(before.startsWith(app.getString(R.string.synchronize_last_date_prefix)));
        assertFalse(before.equals(label.getText().toString()));

        // The configuration reload runs on its alarm and schedules its next run.
        int loads = actions.size();
        Host.fireAlarms();
        Host.await(() -> actions.size() >= loads + 2);
        assertTrue(shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm() != null);
    }

    static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) values.put((String) pairs[i], pairs[i + 1] == null ? null : pairs[i + 1].toString());
        return values;
    }

    @Test
    public void everyChangeMarkedDirtyIsUploadedAndComesBackWithTheNextSync() throws Exception {
        Host.signIn(app, "jane@eventapp.example", "summit2024");
        int synced = actions.size();
        GatheringSyncService.execute(app, app.getActiveGathering());
        Host.await(() -> actions.lastIndexOf(GatheringSyncService.ACTION_STOP) >= synced);
        android.content.ContentResolver resolver = app.getContentResolver();
        String now = DateFormats.getServerFormat().format(new Date());
        // Each change as the app's screens write it.
        if (resolver.update(ContentUris.withAppendedId(FavoriteResourceProvider.getEventsContentUri(1), 404), values("dirty_at", now, "removed_at", null), null, null) == 0)
            resolver.insert(FavoriteResourceProvider.getEventsContentUri(1), values("dirty_at", now, "entity_id", 404));
        resolver.insert(NoteProvider.getContentUri(1), values("feature_id", "speakers", "text", "Ask Ada", "title", "Speakers", "path", "speakers/index", "updated_at", now, "dirty_at", now));
        resolver.insert(RatingProvider.getContentUri(1), values("dirty_at", now, "resource_id", 1002, "_id", 1002, "kind", "video", "amount", 4));
        resolver.insert(SurveyResponseProvider.getContentUri(1), values("dirty_at", now, "survey_id", 502, "event_id", 403));
        resolver.bulkInsert(SurveyAnswerProvider.getContentUri(1), new ContentValues[]{values("survey_id", 502, "event_id", 403, "survey_question_id", 5021, "answer", "Yes")});
        resolver.insert(CheckInProvider.getContentUri(1), values("attendee_id", 102, "kind", "event", "resource_id", 403, "checked_in_at", now, "dirty_at", now));
        resolver.insert(CompletedTaskProvider.getContentUri(1), values("dirty_at", now, "task_id", 1103, "completed_at", now));
        resolver.update(MessageProvider.getViewsUri(1, 1502), values("dirty_at", now, "removed_at", now), null, null);
        resolver.insert(NewsStoryViewsProvider.getViewsUri(1, 952), values("read_at", now, "dirty_at", now, "news_story_id", 952));
        resolver.insert(ContactProvider.getContentUri(1), values("uuid", "c-1", "first_name", "Grace", "last_name", "Hopper", "dirty_at", now));
        resolver.insert(LeadProvider.getContentUri(1), values("lead_code", "LEAD-103", "sort_scanned_at", now, "dirty_at", now));
        resolver.insert(PersonalEventProvider.getContentUri(1), values("uuid", "p-1", "name", "Lunch", "starts_at", now, "ends_at", now, "dirty_at", now));
        resolver.insert(LikeProvider.getContentUri(1), values("dirty_at", now, "entity_id", 2003, "kind", "post", "removed_at", null));
        UploadManager.scheduleUpload(app);

        Host.fireAlarms();
        net.sqlcipher.database.SQLiteDatabase db = com.zenmebex.android.data.GatheringDatabaseOpenHelper.getDatabase(app, 1);
        String[] tables = {"favorite_resources", "notes", "ratings", "event_survey_responses", "check_ins", "completed_tasks", "message_views",
                "news_story_views", "contacts", "leads", "personal_events", "likes"};
        Host.await(() -> {
            for (String table : tables) {
                try (Cursor c = db.rawQuery("SELECT count(*) FROM " + table + " WHERE dirty_at IS NOT NULL", null)) {
                    if (c.moveToFirst() && c.getInt(0) > 0) return false;
                }
            }
            return true;
        });
        for (String[] expected : new String[][]{{"favorited_events", "\"event_id\":404"}, {"notes", "Ask Ada"}, {"ratings", "\"resource_id\":1002"},
                {"survey_responses", "\"survey_id\":502"}, {"check_ins", "\"resource_id\":403"}, {"completed_tasks", "\"task_id\":1103"},
                {"contacts", "Hopper"}, {"leads", "LEAD-103"}, {"personal_events", "Lunch"}, {"likes", "\"resource_id\":2003"}}) {
            assertTrue(expected[0], server(expected[0]).contains(expected[1]));
        }
        assertFalse(server("messages").contains("\"id\":1502"));
        assertTrue(column(NoteProvider.getContentUri(1), "_id", "path = 'speakers/index'") != null);
    }

    @Test
    public void anAnonymousDeviceSyncsNoneOfAUsersOwnDataAndItsUploadLeavesTheirsAlone() throws Exception {
        net.sqlcipher.database.SQLiteDatabase db = com.zenmebex.android.data.GatheringDatabaseOpenHelper.getDatabase(app, 1);
        for (String table : new String[]{"messages", "completed_tasks", "event_survey_responses", "ratings", "credit_awards"}) {
            try (Cursor c = db.rawQuery("SELECT count(*) FROM " + table, null)) {
                assertTrue(table, c.moveToFirst() && c.getInt(0) == 0);
            }
        }
        String now = DateFormats.getServerFormat().format(new Date());
        app.getContentResolver().insert(CompletedTaskProvider.getContentUri(1), values("dirty_at", now, "task_id", 1101, "completed_at", now));
        UploadManager.scheduleUpload(app);
        Host.fireAlarms();
        Host.await(() -> server("completed_tasks").contains(now));
        Host.signIn(app, "jane@eventapp.example", "summit2024");
        assertFalse(server("completed_tasks").contains(now));
    }

    @Test
    public void theHomeDrawsItsBackgroundAndPanelsLivesUpAndIsRebuiltAfterASyncInFrontOrBehind() throws Exception {
        ActivityController<HomeActivity> controller = open(HomeActivity.class, feature("home"));
        HomeActivity home = controller.get();
        ViewGroup scrolling = home.findViewById(R.id.scroll_panels), pinned = home.findViewById(R.id.pinned_panels);
        ImageView background = home.findViewById(R.id.background_image);
        assertEquals(0xffeef3f7, ((ColorDrawable) home.findViewById(R.id.home_phone_root).getBackground()).getColor());
        assertEquals(null, ((View) scrolling.getParent()).getBackground()); // the home's background shows through
        assertEquals(ImageView.ScaleType.CENTER_CROP, background.getScaleType());
        PanelActivityFeedView feed = null;
        for (int i = 0; i < scrolling.getChildCount(); i++) if (scrolling.getChildAt(i) instanceof PanelActivityFeedView) feed = (PanelActivityFeedView) scrolling.getChildAt(i);
        for (int i = 0; feed == null && i < pinned.getChildCount(); i++) if (pinned.getChildAt(i) instanceof PanelActivityFeedView) feed = (PanelActivityFeedView) pinned.getChildAt(i);
        RecyclerView.Adapter feedItems = ((RecyclerView) feed.getChildAt(feed.getChildCount() - 1)).getAdapter();
        Host.await(() -> background.getDrawable() != null && feedItems.getItemCount() > 1 && app.getPusherClient().getGatheringChannel().isSubscribed());
        int shown = feedItems.getItemCount();

        // A post someone else publishes arrives over the gathering's channel.
        try (Response posted = app.getActiveGathering().getEndpoint().post(app.getActiveGathering().getConfiguration().getResourceUri("posts"),
                RequestBody.create(MediaType.parse("application/json"), "{\"text\":\"Live from hall B\"}"))) {
            assertEquals(201, posted.code());
        }
        Host.await(() -> feedItems.getItemCount() > shown);
        // A like the post gets (on its own screen) shows in its row under the panel's header.
        RecyclerView feedList = (RecyclerView) feed.getChildAt(feed.getChildCount() - 1);
        app.getContentResolver().update(SocialObjectProvider.getContentUri(1), values("like_count", 1), "text = ?", new String[]{"Live from hall B"});
        Host.await(() -> {
            for (int i = 0; i < feedList.getChildCount(); i++) {
                RecyclerView.ViewHolder row = feedList.getChildViewHolder(feedList.getChildAt(i));
                if (row instanceof SocialViewHolder && ((SocialViewHolder) row).textView.getText().toString().equals("Live from hall B"))
                    return ((SocialViewHolder) row).likeCountView.getText().toString().equals("1 like");
            }
            return false;
        });

        View first = scrolling.getChildAt(0);
        GatheringSyncService.execute(app, app.getActiveGathering());
        Host.await(() -> scrolling.getChildAt(0) != first);
        assertEquals(((View) pinned.getParent()).getHeight(), pinned.getBottom()); // pinned at the bottom

        // Behind another screen, syncs' ends (each of a sync's workers may broadcast one) rebuild the home again and again.
        controller.pause();
        open(feature("tasks").getActivityClass(), feature("tasks"));
        for (int i = 0; i < 2; i++) {
            BroadcastUtils.sendLocal(app, new Intent(GatheringSyncService.ACTION_STOP));
            BroadcastUtils.sendLocal(app, new Intent(GatheringSyncService.ACTION_STOP));
            Host.settle(1000);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        }
        controller.resume();
        List<android.support.v4.app.Fragment> announcements = new ArrayList<>(home.getSupportFragmentManager().getFragments());
        announcements.removeIf(fragment -> !(fragment instanceof AnnouncementFragment));
        assertEquals(1, announcements.size());
        Host.await(() -> announcements.get(0).getView().isShown() && ((ViewGroup) announcements.get(0).getView()).getChildCount() > 0);
    }

    @Test
    public void theHamburgerOpensTheMenuWhoseButtonsSwitchFeaturesAndWhoseEntriesOpenTheirScreens() throws Exception {
        SlidingMenuActivity speakers = (SlidingMenuActivity) open(feature("speakers").getActivityClass(), feature("speakers")).get();
        speakers.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(speakers.getSlidingMenu().isMenuShowing());
        assertEquals(View.VISIBLE, speakers.findViewById(R.id.login_view).getVisibility());
        assertEquals(View.GONE, speakers.findViewById(R.id.identification_view).getVisibility());

        ViewGroup buttons = speakers.findViewById(R.id.feature_buttons_layout);
        List<? extends Feature> navigation = app.getActiveGathering().getConfiguration().getFeatures().getNavigation();
        assertEquals(navigation.size(), buttons.getChildCount());
        View events = null, tasks = null;
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View button = buttons.getChildAt(i);
            assertEquals(navigation.get(i).getLabel(), ((TextView) button.findViewById(R.id.label)).getText().toString());
            assertTrue(((ImageView) button.findViewById(R.id.icon)).getDrawable() != null);
            if (navigation.get(i).getType().equals("events")) events = button;
            if (navigation.get(i).getType().equals("tasks")) tasks = button;
        }
        TextView badge = tasks.findViewById(R.id.badge);
        Host.await(() -> "3".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);

        events.performClick();
        Intent next = Host.settle(2000);
        assertTrue(speakers.isFinishing());
        assertEquals(feature("events").getActivityClass().getName(), next.getComponent().getClassName());
        assertEquals(feature("events").getId(), next.getLongExtra("feature_id", 0));

        SlidingMenuActivity home = open(HomeActivity.class, feature("home")).get();
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        home.findViewById(R.id.return_to_list_button).performClick();
        assertEquals(GatheringListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.login_view).performClick();
        assertEquals(VisitorIdentificationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.settings_button).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        Host.signIn(app, "jane@eventapp.example", "summit2024");
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.identification_view).getVisibility());
        assertEquals("jane@eventapp.example", ((TextView) home.findViewById(R.id.identification_label)).getText().toString());
    }

    @Test
    public void aNoteWrittenForAScreenIsListedEditedSharedUploadedAndDeleted() throws Exception {
        SlidingMenuActivity speakers = (SlidingMenuActivity) open(feature("speakers").getActivityClass(), feature("speakers")).get();
        speakers.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_notes));
        Host.settle(300);
        speakers.getSlidingMenu().showSecondaryMenu(false); // the slide's frames, which Robolectric draws none of
        EditText typed = speakers.findViewById(R.id.note_text);
        typed.setText("Ask Ada about engines");
        // Robolectric's activity reports only the focus it is given; a device's reports its window's (the note's editor)
        shadowOf(speakers).setCurrentFocus(speakers.getWindow().getCurrentFocus());
        speakers.findViewById(R.id.back_button).performClick();
        Host.settle(300);
        assertEquals(View.VISIBLE, speakers.findViewById(R.id.notes_export).getVisibility());
        ListView list = speakers.findViewById(R.id.notes_fragment_container).findViewById(android.R.id.list);
        Host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        int mine = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Cursor c = (Cursor) list.getAdapter().getItem(i);
            if ("speakers/index".equals(c.getString(c.getColumnIndex("path")))) mine = i;
        }
        assertEquals(speakers.getTitle().toString(), ((TextView) list.getAdapter().getView(mine, null, list).findViewById(R.id.title)).getText().toString());

        shadowOf(list).performItemClick(mine);
        Host.settle(300);
        EditText text = speakers.findViewById(R.id.note_text);
        Host.await(() -> text.getText().toString().equals("Ask Ada about engines"));
        text.setText("Ask Ada about the engine");
        speakers.shareNotes(null);
        Intent[] started = {null};
        Host.await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        Intent chooser = started[0];
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Ask Ada about the engine"));

        Host.fireAlarms();
        Host.await(() -> server("notes").contains("Ask Ada about the engine"));
        text.setText("");
        Host.fireAlarms();
        Host.await(() -> !server("notes").contains("Ask Ada"));
        text.setText("Ask Ada about the engine"); // the same text again brings the note back
        Host.fireAlarms();
        Host.await(() -> server("notes").contains("Ask Ada about the engine"));
        speakers.backToNotesList(null);
        Host.settle(300);
        ListView listed = speakers.findViewById(R.id.notes_fragment_container).findViewById(android.R.id.list);
        Host.await(() -> listed.getAdapter().getCount() == 3);
    }

    @Test
    public void aScreensLoadersPauseWhileTheGatheringSyncs() throws Exception {
        int before = Activity.loaderIds.get();
        Intent intent = new Intent(app, com.zenmebex.android.activities.InfoActivity.class).putExtra("info_id", 1801L).putExtra("feature_id", 20L);
        FeatureActivity info = (FeatureActivity) Robolectric.buildActivity(com.zenmebex.android.activities.InfoActivity.class, intent).setup().get();
        android.support.v4.content.Loader<?> loader = null;
        for (int id = before + 1; id <= Activity.loaderIds.get(); id++) if (info.getSupportLoaderManager().getLoader(id) != null) loader = info.getSupportLoaderManager().getLoader(id);
        assertTrue(loader.isStarted());
        GatheringSyncService.execute(app, app.getActiveGathering());
        Host.runStartedServices();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(loader.isStarted());
        Host.await(() -> actions.lastIndexOf(GatheringSyncService.ACTION_STOP) > actions.lastIndexOf(GatheringSyncService.ACTION_START));
        assertTrue(loader.isStarted());
    }
}
