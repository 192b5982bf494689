package com.zenmebex.android.activities;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;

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
        send.recipientEditText.setText("o");
        android.database.Cursor dbg = ((android.widget.CursorAdapter) send.recipientEditText.getAdapter()).runQueryOnBackgroundThread("o");
        System.out.println("DBG " + dbg.getCount() + " " + send.recipientEditText.getAdapter().getCount() + android.database.DatabaseUtils.dumpCursorToString(dbg));
        Host.await(() -> send.recipientEditText.getAdapter().getCount() == 3);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < 3; i++) names.append(((android.database.Cursor) send.recipientEditText.getAdapter().getItem(i)).getString(1)).append(';');
        assertTrue(names.toString(), !names.toString().contains("Lee Chen") && names.toString().contains("Mei Lin"));
        int omar = names.toString().split(";")[0].equals("Omar Haddad") ? 0 : names.toString().split(";")[1].equals("Omar Haddad") ? 1 : 2;
        send.recipientEditText.setListSelection(omar);
        send.recipientEditText.performCompletion();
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
}
