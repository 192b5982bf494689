package com.zenmebex.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.zenmebex.android.data.providers.EventProvider;
import com.zenmebex.android.data.providers.TaskProvider;
import com.zenmebex.android.fragments.CommentListFragment;
import com.zenmebex.android.fragments.InfoListFragment;
import com.zenmebex.android.fragments.LinkListFragment;
import com.zenmebex.android.fragments.MapListFragment;
import com.zenmebex.android.fragments.NewsFeedListFragment;
import com.zenmebex.android.fragments.PollListFragment;
import com.zenmebex.android.fragments.SurveyListFragment;
import com.zenmebex.android.fragments.VideoHeaderFragment;
import com.zenmebex.android.widget.CreditChartView;

import org.achartengine.GraphicalView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The content features of the Sample Summit, each opened the way its menu button opens it. */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {
    Application app;
    Gathering gathering;

    @Before
    public void openTheSummit() throws Exception {
        app = Host.openTheSummit();
        gathering = app.getActiveGathering();
    }

    @After
    public void finish() throws Exception {
        Host.finish();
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
        assertEquals(page.getStringExtra("url"), shadowOf(start(BrowserActivity.class, page).webView).getLastLoadedUrl());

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
        assertTrue(shadowOf((WebView) header.getView().findViewById(R.id.description)).getLastLoadDataWithBaseURL().data.contains("The full keynote."));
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
        assertEquals("Due: ", task.dueDateView.getText().toString().substring(0, 5));
        assertEquals("Cloud", task.categoryTermsView.getText().toString());
        assertTrue(shadowOf(task.descriptionView).getLastLoadDataWithBaseURL().data.contains("At the registration desk."));
        assertTrue(task.toggleButtonView.isSelected());
        // Android passes a change of the task collection on to the task's own observers; Robolectric does not.
        Uri taskUri = TaskProvider.getContentUri(gathering.getId(), 1101);
        task.toggleButtonView.performClick();
        Host.await(() -> { app.getContentResolver().notifyChange(taskUri, null); return !task.toggleButtonView.isSelected(); });
        Host.fireAlarms();
        Host.await(() -> item("completed_tasks", 1111) == null);
        task.toggleButtonView.performClick();
        Host.await(() -> { app.getContentResolver().notifyChange(taskUri, null); return task.toggleButtonView.isSelected(); });
        Host.fireAlarms();
        Host.await(() -> get("completed_tasks").contains("\"task_id\":1101"));
    }

    @Test
    public void infosPagesLinksAndTheCustomLink() throws Exception {
        InfoListActivity infos = start(InfoListActivity.class, open(20));
        InfoListFragment infoList = fragment(infos, InfoListFragment.class);
        Host.await(() -> infoList.getListAdapter().getCount() == 2);
        View first = infoList.getListAdapter().getView(0, null, infoList.getListView());
        infoList.getListView().performItemClick(first, 0, infoList.getListAdapter().getItemId(0));
        InfoActivity info = start(InfoActivity.class, shadowOf(infos).getNextStartedActivity());
        Host.await(() -> info.getTitle().length() > 0);
        assertTrue(((TextView) first.findViewById(R.id.info_name)).getText().toString().equals(info.getTitle().toString()));
        assertTrue(shadowOf((WebView) info.findViewById(R.id.info_body)).getLastLoadDataWithBaseURL().data.contains(
                info.getTitle().toString().equals("Wi-Fi") ? "password <b>welcome</b>" : "Take the 6 train"));

        PageActivity page = start(PageActivity.class, open(22));
        assertEquals("About", page.getTitle().toString());
        Host.await(() -> shadowOf((WebView) page.findViewById(R.id.page_body)).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf((WebView) page.findViewById(R.id.page_body)).getLastLoadDataWithBaseURL().data.contains("About the Summit"));

        LinkListActivity links = start(LinkListActivity.class, open(21));
        LinkListFragment linkList = fragment(links, LinkListFragment.class);
        Host.await(() -> linkList.getListAdapter().getCount() == 2);
        View row = linkList.getListAdapter().getView(1, null, linkList.getListView());
        assertEquals("Summit website", ((TextView) row.findViewById(R.id.link_name)).getText().toString());
        linkList.getListView().performItemClick(row, 1, linkList.getListAdapter().getItemId(1));
        assertEquals("https://example.org/summit", shadowOf(links).getNextStartedActivity().getDataString());

        CustomLinkActivity custom = start(CustomLinkActivity.class, open(39));
        assertTrue(custom.isFinishing());
        assertEquals(app.getString(R.string.no_browser_app), ShadowToast.getTextOfLatestToast());
        browserFor("https://example.org/summit");
        custom = start(CustomLinkActivity.class, open(39));
        assertEquals("https://example.org/summit", shadowOf(custom).getNextStartedActivity().getDataString());
    }

    @Test
    public void maps() throws Exception {
        MapListActivity list = start(MapListActivity.class, open(19));
        MapListFragment maps = fragment(list, MapListFragment.class);
        Host.await(() -> maps.getListAdapter().getCount() == 2);
        int expo = maps.getListAdapter().getItemId(0) == 2 ? 0 : 1;
        maps.getListView().performItemClick(null, expo, 2);
        MapActivity map = start(MapActivity.class, shadowOf(list).getNextStartedActivity());
        WebView page = find(map.getWindow().getDecorView(), WebView.class);
        assertEquals("file:///android_asset/maps/index.html", shadowOf(page).getLastLoadedUrl());
        // The page reports its load through the chrome client, as a WebView does once the asset has loaded.
        Host.await(() -> { shadowOf(page).getWebChromeClient().onProgressChanged(page, 100); return "Expo floor".equals(String.valueOf(map.getTitle())); });
        String markers = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(markers, markers.startsWith("GatheringMap.initialize([{\"latlng\":[0.45,0.6],\"options\":{\"id\":3,\"name\":\"Booth 12\""));
        JsonObject exhibitor = JsonParser.parseString(markers.substring(markers.indexOf('[') + 1, markers.lastIndexOf(']'))).getAsJsonObject()
                .getAsJsonObject("options").getAsJsonObject("object");
        Host.await(() -> shadowOf(page).getLastEvaluatedJavascript().startsWith("GatheringMap.addImageLayer('data:image/png;base64,iVBOR"));
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().endsWith("', '#f4f6f8', 5);"));
        String html = new java.util.Scanner(app.getAssets().open("maps/index.html"), "UTF-8").useDelimiter("\\A").next();
        for (String call : new String[]{"initialize: ", "addImageLayer: ", "onMarkerClick"}) assertTrue(call, html.contains(call));

        ((MapActivity.WebAppInterface) shadowOf(page).getJavascriptInterface("Android")).onMarkerClick(exhibitor.get("id").getAsLong(), "exhibitor");
        Intent opened = shadowOf(map).getNextStartedActivity();
        assertEquals(ExhibitorActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(exhibitor.get("id").getAsLong(), opened.getLongExtra("exhibitor_id", 0));
    }

    static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            V found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void surveys() throws Exception {
        SurveyListActivity list = start(SurveyListActivity.class, open(28));
        SurveyListFragment general = fragment(list, SurveyListFragment.class);
        Host.await(() -> general.getListAdapter().getCount() == 1);
        View summit = general.getListAdapter().getView(0, null, general.getListView());
        assertEquals("Summit survey", ((TextView) summit.findViewById(R.id.survey_name)).getText().toString());
        assertNotNull(((TextView) summit.findViewById(R.id.survey_name)).getCompoundDrawables()[2]);
        general.getListView().performItemClick(summit, 0, 502);
        SurveyActivity answered = start(SurveyActivity.class, shadowOf(list).getNextStartedActivity());
        Host.await(() -> rows(answered.findViewById(R.id.survey_question_list)).size() == 2);
        RadioGroup again = rows(answered.findViewById(R.id.survey_question_list)).get(0).findViewById(R.id.survey_choice_radio_group);
        assertTrue(((RadioButton) again.getChildAt(0)).isChecked());

        EventActivity event = start(EventActivity.class, new Intent(app, EventActivity.class).putExtra("event_id", 402L));
        ViewGroup eventSurveys = event.findViewById(R.id.event_survey_list);
        Host.await(() -> rows(eventSurveys).size() == 1);
        rows(eventSurveys).get(0).performClick();
        ActivityController<SurveyActivity> controller = Robolectric.buildActivity(SurveyActivity.class, shadowOf(event).getNextStartedActivity()).setup();
        Host.await(() -> "Session feedback".equals(String.valueOf(controller.get().getTitle()))
                && rows(controller.get().findViewById(R.id.survey_question_list)).size() == 3);
        List<View> questions = rows(controller.get().findViewById(R.id.survey_question_list));
        ((RatingBar) questions.get(0).findViewById(R.id.survey_rating_bar)).setRating(4);
        ((RadioGroup) questions.get(1).findViewById(R.id.survey_choice_radio_group)).getChildAt(1).performClick();
        ((TextView) questions.get(2).findViewById(R.id.survey_comment_field)).setText("More demos");
        controller.pause().resume();
        controller.recreate();
        SurveyActivity survey = controller.get();
        Host.await(() -> rows(survey.findViewById(R.id.survey_question_list)).size() == 3);
        questions = rows(survey.findViewById(R.id.survey_question_list));
        assertEquals(4f, ((RatingBar) questions.get(0).findViewById(R.id.survey_rating_bar)).getRating(), 0.01);
        assertTrue(((RadioButton) ((RadioGroup) questions.get(1).findViewById(R.id.survey_choice_radio_group)).getChildAt(1)).isChecked());
        assertEquals("More demos", ((TextView) questions.get(2).findViewById(R.id.survey_comment_field)).getText().toString());

        survey.onOptionsItemSelected(shadowOf(survey).getOptionsMenu().findItem(R.id.menu_action_submit));
        assertTrue(survey.isFinishing());
        Host.fireAlarms();
        Host.await(() -> get("survey_responses").contains("\"event_id\":402"));
        String response = get("survey_responses");
        for (String answer : new String[]{"\"4\"", "\"Mobile\"", "\"More demos\""}) assertTrue(response, response.contains(answer));
        // Android passes the event's change on to its survey list's observers; Robolectric does not.
        app.getContentResolver().notifyChange(EventProvider.getSurveysUri(gathering.getId(), 402), null);
        Host.await(() -> rows(eventSurveys).size() == 1 && ((TextView) rows(eventSurveys).get(0).findViewById(R.id.survey_name)).getCompoundDrawables()[2] != null);
    }

    @Test
    public void myCredits() throws Exception {
        MyCreditsListActivity list = start(MyCreditsListActivity.class, open(33));
        assertEquals("Total Credits", list.tabLayout.getTabAt(0).getText().toString());
        assertEquals("Breakout attendance", list.tabLayout.getTabAt(1).getText().toString());
        assertEquals("Keynote attendance", list.tabLayout.getTabAt(2).getText().toString());
        Host.await(() -> creditTab(list, "Total Credits").getListAdapter().getCount() == 2 && creditTab(list, "Breakout attendance").getListAdapter().getCount() == 1);
        list.tabLayout.getTabAt(2).select();
        Host.await(() -> creditTab(list, "Keynote attendance") != null && creditTab(list, "Keynote attendance").getListAdapter().getCount() == 1);
        ListView keynote = creditTab(list, "Keynote attendance").getListView();
        TextView title = (TextView) ((ViewGroup) find(keynote, CreditChartView.class)).getChildAt(0);
        assertEquals("1 Keynote attendance " + app.getString(R.string.label_earned), title.getText().toString());
        GraphicalView chart = find(keynote, GraphicalView.class);
        chart.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 480, 300);
        chart.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 300, android.graphics.Bitmap.Config.ARGB_8888)));
        list.searchFragment.onSearch("Mobile");
        Host.await(() -> list.searchFragment.getListAdapter().getCount() == 1);

        server.Seed.add(1, "credit_awards", "{\"id\": 1403, \"label\": \"Keynote attendance\", \"amount\": \"2.0\", \"event_id\": 403,"
                + " \"event_name\": \"Cloud Workshop\", \"awarded_at\": \"2026-01-01T10:00:00Z\"}");
        list.onOptionsItemSelected(shadowOf(list).getOptionsMenu().findItem(R.id.action_refresh));
        // The tabs are built anew when the awards change.
        Host.await(() -> {
            MyCreditsListActivity.PagedMyCreditsListFragment tab = creditTab(list, "Keynote attendance");
            return tab != null && tab.getListAdapter().getCount() == 2 && tab.getView() != null
                    && ((TextView) find(tab.getView(), CreditChartView.class).getChildAt(0)).getText().toString().startsWith("3 Keynote");
        });

        list.onOptionsItemSelected(shadowOf(list).getOptionsMenu().findItem(R.id.action_export));
        Host.await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Your report has been sent to your email address!",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(server.Seed.lastReport().contains("\"total\":3.5"));
    }

    /** The credits tab whose list the label filters. */
    MyCreditsListActivity.PagedMyCreditsListFragment creditTab(MyCreditsListActivity list, String label) {
        for (MyCreditsListActivity.PagedMyCreditsListFragment tab : fragments(list, MyCreditsListActivity.PagedMyCreditsListFragment.class))
            if (label.equals(tab.getArguments().getString("labelCondition"))) return tab;
        return null;
    }

    /** A browser installed for the address. */
    void browserFor(String url) {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
    }

    @Test
    public void polls() throws Exception {
        browserFor("https://example.org/poll/best");
        PollListActivity list = start(PollListActivity.class, open(23));
        PollListFragment polls = fragment(list, PollListFragment.class);
        Host.await(() -> polls.getListAdapter().getCount() == 2);
        View row = polls.getListAdapter().getView(0, null, polls.getListView());
        assertEquals("Best session so far", ((TextView) row.findViewById(R.id.poll_name)).getText().toString());
        polls.getListView().performItemClick(row, 0, polls.getListAdapter().getItemId(0));
        assertEquals("https://example.org/poll/best", shadowOf(list).getNextStartedActivity().getDataString());
    }

    /** The rows a StaticHeaderListView shows, without its header, dividers and footer. */
    static List<View> rows(ViewGroup list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (v.hasOnClickListeners() && v.findViewById(R.id.footer_text) == null) rows.add(v);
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
