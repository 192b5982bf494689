package com.zenmebex.android.activities;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.Menu;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmebex.android.Application;
import com.zenmebex.android.Host;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.Feature;
import com.zenmebex.android.services.GatheringSyncService;
import com.zenmebex.android.widget.PanelTweetView;
import com.zenmebex.android.widget.TweetView;
import com.zenmebex.android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.time.Duration;

import okhttp3.Response;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages, comments, photos, posts, the activity feed, composing, live updates, push and tweets, each from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class MessageAndSocialJobsTest {
    Application app;

    @Before
    public void openTheSummit() throws Exception {
        StandInServer.reset();
        Host.install();
        app = (Application) RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, GatheringSyncService.class),
                new ComponentName(app, GatheringSyncService.class), Robolectric.setupService(GatheringSyncService.class).onBind(null));
        app.identified(app.getAPIEndpoint().identify(URI.create("https://api.eventapp.example/apps/YOUR_APP_ID/identities")));
        app.reloadConfiguration();
        Host.await(app::isAppConfigurationLoaded);
        app.authenticated(app.getAPIEndpoint().authenticate(app.getAppConfiguration().getAuthenticationUri(), "jane@eventapp.example", "summit2024"));
        app.setActiveGathering(app.getAppConfiguration().getGathering(1));
        Host.await(() -> app.getActiveGathering().getLastSyncDate() != null);
    }

    /** Starts a feature's screen with the Intent its sliding-menu or home button starts. */
    <T extends android.app.Activity> T open(String featureType) {
        Feature feature = app.getActiveGathering().getConfiguration().getFeatures().get(featureType);
        Intent intent = new Intent(app, feature.getActivityClass()).putExtra("feature_id", feature.getId()).putExtra("feature_type", featureType);
        @SuppressWarnings("unchecked") Class<T> type = (Class<T>) feature.getActivityClass();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends android.app.Activity> T start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked") Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    String server(String resource) throws Exception {
        try (Response response = app.getActiveGathering().getEndpoint().get(app.getActiveGathering().getConfiguration().getResourceUri(resource))) {
            return response.body().string();
        }
    }

    static String serverData() {
        return ReflectionHelpers.getField(ReflectionHelpers.getStaticField(StandInServer.class, "api"), "data").toString();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theInboxMarksUnreadAndAnOpenedMessageIsRecordedRepliedToAndDeleted() throws Exception {
        MessageListActivity inbox = open("messages");
        ListView list = inbox.findViewById(android.R.id.list);
        Host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        int unread = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.subject)).getText().toString().equals("Coffee?") ? 0 : 1;
        assertEquals(Typeface.DEFAULT_BOLD, ((TextView) list.getAdapter().getView(unread, null, list).findViewById(R.id.subject)).getTypeface());
        assertEquals(Typeface.DEFAULT, ((TextView) list.getAdapter().getView(1 - unread, null, list).findViewById(R.id.subject)).getTypeface());

        shadowOf(list).performItemClick(unread);
        MessageActivity message = start(shadowOf(inbox).getNextStartedActivity());
        Host.await(() -> text(message, R.id.sender_name).equals("Omar Haddad"));
        assertEquals("Coffee?", text(message, R.id.subject));
        assertTrue(text(message, R.id.sent_at).length() > 0);
        assertTrue(shadowOf((WebView) message.findViewById(R.id.body)).getLastLoadDataWithBaseURL().data.contains("Want to grab a coffee"));
        Host.fireAlarms();
        Host.await(() -> !server("messages").contains("\"read_at\":null"));

        Menu menu = shadowOf(message).getOptionsMenu();
        message.onOptionsItemSelected(menu.findItem(R.id.menu_action_reply));
        Intent reply = shadowOf(message).getNextStartedActivity();
        assertEquals(MessageSendActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals(102L, reply.getLongExtra("author_id", 0));
        assertEquals("attendee", reply.getStringExtra("author_kind"));
        message.onOptionsItemSelected(menu.findItem(R.id.menu_action_profile));
        assertEquals(102L, shadowOf(message).getNextStartedActivity().getLongExtra("attendee_id", 0));

        message.onOptionsItemSelected(menu.findItem(R.id.menu_action_delete));
        assertTrue(message.isFinishing());
        Host.fireAlarms();
        Host.await(() -> !server("messages").contains("Coffee?"));
        Host.await(() -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void aMessageToASuggestedRecipientIsSentAndTheAnswerShown() throws Exception {
        MessageListActivity inbox = open("messages");
        Menu menu = shadowOf(inbox).getOptionsMenu();
        assertTrue(menu.findItem(R.id.menu_action_message).isVisible());
        shadowOf(inbox).clickMenuItem(R.id.menu_action_message);
        MessageSendActivity send = start(shadowOf(inbox).getNextStartedActivity());
        send.recipientEditText.setText("e");
        Host.await(() -> send.recipientEditText.getAdapter().getCount() > 0);
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < send.recipientEditText.getAdapter().getCount(); i++) {
            names.add(((android.database.Cursor) send.recipientEditText.getAdapter().getItem(i)).getString(1));
        }
        assertTrue(names.toString(), names.contains("Omar Haddad") && names.contains("Mei Lin") && !names.contains("Lee Chen"));
        int omar = names.indexOf("Omar Haddad");
        send.recipientEditText.showDropDown();
        ListView suggestions = ((android.widget.ListPopupWindow) ReflectionHelpers.getField(send.recipientEditText, "mPopup")).getListView();
        suggestions.performItemClick(suggestions.getAdapter().getView(omar, null, suggestions), omar, suggestions.getAdapter().getItemId(omar));
        assertEquals("Omar Haddad", send.recipientEditText.getText().toString());
        send.subjectEditText.setText("Lunch");
        send.bodyEditText.setText("Lunch at noon?");
        send.findViewById(R.id.send_button).performClick();
        Host.await(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog answer = ShadowDialog.getLatestDialog();
        assertEquals("Your message has been sent!", ((TextView) answer.findViewById(android.R.id.message)).getText().toString());
        assertTrue(serverData().contains("Lunch at noon?"));
    }

    @Test
    public void sendingAMessageWithoutLoginLeadsToLogin() throws Exception {
        app.identified(app.getAPIEndpoint().identify(URI.create("https://api.eventapp.example/apps/YOUR_APP_ID/identities")));
        MessageSendActivity send = Robolectric.buildActivity(MessageSendActivity.class,
                new Intent(app, MessageSendActivity.class).putExtra("author_id", 102L).putExtra("author_kind", "attendee")).setup().get();
        assertEquals(VisitorIdentificationActivity.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
        send.findViewById(R.id.send_button).performClick();
        assertTrue(shadowOf(send).getNextStartedActivity().getStringExtra("flash_message").length() > 0);
    }

    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void theHomeMessagesPanelRotatesTheNewestAnnouncementAndTweets() throws Exception {
        HomeActivity home = open("home");
        ViewFlipper flipper = find(home.findViewById(R.id.scroll_panels), ViewFlipper.class);
        Host.await(() -> flipper.getVisibility() == View.VISIBLE && flipper.getChildCount() > 0);
        assertEquals("Welcome", ((TextView) flipper.getCurrentView().findViewById(R.id.subject)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TweetView tweet = (TweetView) flipper.getCurrentView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(flipper.getCurrentView() instanceof TweetView && flipper.getCurrentView() != tweet);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Welcome", ((TextView) flipper.getCurrentView().findViewById(R.id.subject)).getText().toString());
    }

    @Test
    public void theTwitterPanelShowsTweetsWhoseActionsOpenTheirLinks() throws Exception {
        HomeActivity home = open("home");
        ViewGroup tweets = ReflectionHelpers.getField(find(home.findViewById(R.id.pinned_panels), PanelTweetView.class), "tweets");
        Host.await(() -> tweets.getChildCount() == 2);
        TweetView tweet = (TweetView) tweets.getChildAt(0);
        ImageView avatar = ReflectionHelpers.getField(tweet, "avatarView");
        Host.await(() -> avatar.getDrawable() != null);
        String id = tweet.getTweetId();
        StringBuilder shown = new StringBuilder();
        EventJobsTest.texts(tweet, shown);
        assertTrue(shown.toString(), shown.toString().contains("Summit News / @samplesummit / Doors open at 8! #samplesummit"));
        ViewGroup footer = (ViewGroup) tweet.getChildAt(2);
        String[] links = {"https://twitter.com/intent/tweet?in_reply_to=", "https://twitter.com/intent/retweet?tweet_id=", "https://twitter.com/intent/favorite?tweet_id="};
        for (int i = 0; i < 3; i++) {
            footer.getChildAt(i + 1).performClick();
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(links[i] + id, opened.getDataString());
        }
    }
}
