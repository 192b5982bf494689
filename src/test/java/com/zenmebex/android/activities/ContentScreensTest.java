package com.zenmebex.android.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenmebex.android.Application;
import com.zenmebex.android.Host;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.Feature;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.fragments.CommentListFragment;
import com.zenmebex.android.fragments.NewsFeedListFragment;
import com.zenmebex.android.fragments.VideoHeaderFragment;
import com.zenmebex.android.services.GatheringSyncService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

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
        // Host.install binds every service under one default binding; screens bind the sync service by its intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, GatheringSyncService.class),
                new ComponentName(app, GatheringSyncService.class), Robolectric.setupService(GatheringSyncService.class).onBind(null));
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
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    <F extends android.support.v4.app.Fragment> F fragment(android.support.v4.app.FragmentActivity activity, Class<F> type) {
        return fragments(activity, type).get(0);
    }

    <F extends android.support.v4.app.Fragment> List<F> fragments(android.support.v4.app.FragmentActivity activity, Class<F> type) {
        List<F> found = new ArrayList<>();
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) found.add(type.cast(f));
        return found;
    }

    /** The filter screen's answer, as TermFilterActivity returns it. */
    void filter(SearchableFilterableTabBarActivity<?> list, long categoryId, long termId) {
        assertTrue(list.onOptionsItemSelected(shadowOf(list).getOptionsMenu().findItem(R.id.action_term_filter)));
        Intent request = shadowOf(list).getNextStartedActivity();
        assertEquals(TermFilterActivity.class.getName(), request.getComponent().getClassName());
        HashMap<Long, List<Long>> terms = new HashMap<>();
        terms.put(categoryId, Collections.singletonList(termId));
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("selected_terms", terms));
    }

    @Test
    public void newsStories() throws Exception {
        NewsStoryListActivity list = start(NewsStoryListActivity.class, open(25));
        assertEquals("News type", list.tabLayout.getTabAt(0).getText().toString());
        NewsStoryListActivity.PagedNewsStoryListFragment tab = fragment(list, NewsStoryListActivity.PagedNewsStoryListFragment.class);
        Host.await(() -> tab.getListAdapter() != null && tab.getListAdapter().getCount() == 2);
        list.searchFragment.onSearch("Room B");
        Host.await(() -> list.searchFragment.getListAdapter().getCount() == 1);
        filter(list, 3, 31);
        Host.await(() -> list.searchFragment.getListAdapter().getCount() == 0 && list.viewAnimator.getDisplayedChild() == 1);

        tab.getListView().performItemClick(null, 0, tab.getListAdapter().getItemId(0));
        NewsStoryActivity story = start(NewsStoryActivity.class, shadowOf(list).getNextStartedActivity());
        Host.await(() -> "Doors open".equals(String.valueOf(story.getTitle())) && rows(story.linkListView).size() == 2);
        assertEquals("Announcements", story.storyTerms.getText().toString());
        assertTrue(shadowOf(story.body).getLastLoadDataWithBaseURL().data.contains("Registration opens at 8 am"));
        assertTrue(String.valueOf(story.headerView.getTag()).contains("doors.png"));
        rows(story.linkListView).get(1).performClick();
        Host.await(() -> shadowOf(story).peekNextStartedActivity() != null);
        assertEquals("https://example.org/handouts/keynote.pdf", shadowOf(story).getNextStartedActivity().getDataString());
        Host.fireAlarms();
        Host.await(() -> !item("news_stories", 951).get("read_at").isJsonNull());

        ViewGroup comments = story.commentListFragment.getView().findViewById(android.R.id.list);
        Host.await(() -> rows(comments).size() == 3);
        ((TextView) story.findViewById(R.id.new_comment_text)).setText("On my way");
        story.findViewById(R.id.send_button).performClick();
        Host.await(() -> comments.findViewById(R.id.footer_text) != null);
        ((View) comments.findViewById(R.id.footer_text).getParent()).performClick();
        Intent more = shadowOf(story).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("Doors open", more.getStringExtra("title"));
    }

    @Test
    public void newsFeeds() throws Exception {
        NewsFeedListActivity list = start(NewsFeedListActivity.class, open(24));
        NewsFeedListFragment feeds = fragment(list, NewsFeedListFragment.class);
        Host.await(() -> feeds.getListAdapter().getCount() == 3);
        feeds.getListView().performItemClick(null, 0, feeds.getListAdapter().getItemId(0));
        NewsFeedActivity feed = start(NewsFeedActivity.class, shadowOf(list).getNextStartedActivity());
        ListView items = feed.findViewById(android.R.id.list);
        Host.await(() -> feed.adapter.getCount() == 2);
        assertEquals("All news", feed.getTitle().toString());
        View row = feed.adapter.getView(0, null, items);
        assertEquals("Workshop moved", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.excerpt)).getText().toString().endsWith(" - The Cloud Workshop is now in Room B."));
        items.performItemClick(row, 0, 0);
        Intent page = shadowOf(feed).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://api.eventapp.example/gatherings/1/news_stories/952", page.getStringExtra("url"));

        feeds.getListView().performItemClick(null, 2, feeds.getListAdapter().getItemId(2));
        NewsFeedActivity broken = start(NewsFeedActivity.class, shadowOf(list).getNextStartedActivity());
        Host.await(() -> shadowOf(broken).peekNextStartedActivity() != null);
        assertEquals("This feed is unavailable right now. Try again later.", shadowOf(broken).getNextStartedActivity().getStringExtra("message"));
    }

    @Test
    public void videos() throws Exception {
        VideoListActivity list = start(VideoListActivity.class, open(26));
        assertEquals(2, list.tabLayout.getTabCount());
        assertEquals("News type", list.tabLayout.getTabAt(1).getText().toString());
        VideoListActivity.PagedVideoListFragment tab = fragment(list, VideoListActivity.PagedVideoListFragment.class);
        Host.await(() -> tab.getListAdapter() != null && tab.getListAdapter().getCount() == 2);
        list.searchFragment.onSearch("Robots");
        Host.await(() -> list.searchFragment.getListAdapter().getCount() == 1);
        filter(list, 3, 32);
        Host.await(() -> list.searchFragment.getListAdapter().getCount() == 0);

        tab.getListView().performItemClick(null, 0, tab.getListAdapter().getItemId(0));
        VideoActivity video = start(VideoActivity.class, shadowOf(list).getNextStartedActivity());
        Host.await(() -> "Keynote replay".equals(String.valueOf(video.getTitle())));
        assertEquals("https://example.org/video/1001.mp4", shadowOf(video.videoView).getVideoPath());
        VideoHeaderFragment header = fragment(video, VideoHeaderFragment.class);
        TextView subtitle = header.getView().findViewById(R.id.subtitle);
        Host.await(() -> "Opening Keynote".equals(subtitle.getText().toString()));
        assertEquals("Keynote replay", ((TextView) header.getView().findViewById(R.id.title)).getText().toString());
        assertTrue(shadowOf((android.webkit.WebView) header.getView().findViewById(R.id.description)).getLastLoadDataWithBaseURL().data.contains("The full keynote."));
        assertEquals(4.5f, ((RatingBar) header.getView().findViewById(R.id.average_rating)).getRating(), 0.01);
        RatingBar mine = header.getView().findViewById(R.id.my_rating);
        Host.await(() -> mine.getRating() == 4f && mine.getOnRatingBarChangeListener() != null);
        mine.setRating(2f);
        Host.fireAlarms();
        Host.await(() -> item("ratings", 1781).get("amount").getAsDouble() == 2);
        CommentListFragment comments = fragment(video, CommentListFragment.class);
        Host.await(() -> comments.getListAdapter().getCount() == 2);
    }

    @Test
    public void tasks() throws Exception {
        TaskListActivity list = start(TaskListActivity.class, open(27));
        assertEquals("Pending", list.tabLayout.getTabAt(0).getText().toString());
        assertEquals("Track", list.tabLayout.getTabAt(1).getText().toString());
        List<TaskListActivity.PagedTaskListFragment> tabs = fragments(list, TaskListActivity.PagedTaskListFragment.class);
        Host.await(() -> tabs.get(0).getListAdapter().getCount() == 1 && tabs.get(1).getListAdapter().getCount() == 2);
        list.searchFragment.onSearch("booths");
        Host.await(() -> list.searchFragment.getListAdapter().getCount() == 1);
        filter(list, 1, 11);
        Host.await(() -> list.searchFragment.getListAdapter().getCount() == 0);

        ListView track = tabs.get(1).getListView();
        track.performItemClick(null, 0, track.getAdapter().getItemId(0));
        TaskActivity task = start(TaskActivity.class, shadowOf(list).getNextStartedActivity());
        Host.await(() -> "Pick up your badge".equals(task.nameView.getText().toString()) && rows(task.linkListView).size() == 1);
        assertTrue(task.dueDateView.getText().toString().endsWith("T13:00:00Z"));
        assertEquals("Cloud", task.categoryTermsView.getText().toString());
        assertTrue(shadowOf(task.descriptionView).getLastLoadDataWithBaseURL().data.contains("At the registration desk."));
        assertTrue(task.toggleButtonView.isSelected());
        task.toggleButtonView.performClick();
        Host.await(() -> !task.toggleButtonView.isSelected());
        Host.fireAlarms();
        Host.await(() -> item("completed_tasks", 1111) == null);
        task.toggleButtonView.performClick();
        Host.await(task.toggleButtonView::isSelected);
        Host.fireAlarms();
        Host.await(() -> get("completed_tasks").contains("\"task_id\":1101"));
    }

    /** The rows a StaticHeaderListView shows, without its dividers and footer. */
    static List<View> rows(ViewGroup list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (v.getId() != R.id.separator_line && v.findViewById(R.id.footer_text) == null) rows.add(v);
        }
        return rows;
    }

    String get(String resource) throws Exception {
        try (Response response = gathering.getEndpoint().get(gathering.getConfiguration().getResourceUri(resource))) {
            return response.body().string();
        }
    }

    /** An item as the server holds it for this user. */
    JsonObject item(String resource, long id) throws Exception {
        for (JsonElement e : JsonParser.parseString(get(resource)).getAsJsonArray())
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        return null;
    }
}
