package com.zenmebex.android.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.Menu;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmebex.android.Application;
import com.zenmebex.android.Host;
import com.zenmebex.android.R;
import com.zenmebex.android.api.JsonRequestBody;
import com.zenmebex.android.data.SocialArrayAdapter;
import com.zenmebex.android.data.providers.MessageProvider;
import com.zenmebex.android.data.providers.MessageViewProvider;
import com.zenmebex.android.fcm.MessagingService;
import com.zenmebex.android.util.NotificationsHelper;
import com.zenmebex.android.view_models.SocialViewHolder;
import com.zenmebex.android.widget.PanelTweetView;
import com.zenmebex.android.widget.TweetView;
import com.zenmebex.android.widget.ViewFlipper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.time.Duration;

import okhttp3.Response;
import server.StandInServer;

import static com.zenmebex.android.Host.openFeature;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages, comments, photos, posts, the activity feed, composing, live updates, push and tweets, each from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class MessageAndSocialJobsTest {
    Application app;

    @Before
    public void openTheSummit() throws Exception {
        app = Host.openTheSummit();
    }

    @After
    public void finish() throws Exception {
        Host.finish();
    }

    static <T extends android.app.Activity> T start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked") Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static int count(android.database.Cursor cursor) {
        try (android.database.Cursor c = cursor) {
            return c.getCount();
        }
    }

    /** The stand-in's state: a field of its API. */
    static Object standIn(String field) {
        return ReflectionHelpers.getField(ReflectionHelpers.getStaticField(StandInServer.class, "api"), field);
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theInboxMarksUnreadAndAnOpenedMessageIsRecordedRepliedToAndDeleted() throws Exception {
        org.robolectric.android.controller.ActivityController<MessageListActivity> inboxScreen = Host.featureScreen(app, "messages");
        MessageListActivity inbox = inboxScreen.get();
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
        Host.await(() -> !Host.serverList("messages").contains("\"read_at\":null") && count(app.getContentResolver().query(
                MessageViewProvider.getContentUri(1), new String[]{"message_id"}, "message_id = 1501 AND dirty_at IS NULL", null, null)) == 1);

        Menu menu = shadowOf(message).getOptionsMenu();
        assertTrue(menu.findItem(R.id.menu_action_reply).isVisible() && menu.findItem(R.id.menu_action_profile).isVisible());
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
        Host.await(() -> !Host.serverList("messages").contains("Coffee?"));
        Host.await(() -> list.getAdapter().getCount() == 1);

        // A refresh that runs once the user has left the inbox still loads the new messages.
        server.Seed.add(1, "messages", "{\"id\": 1503, \"author_id\": 103, \"author_kind\": \"attendee\", \"subject\": \"Slides?\", \"body\": \"Where are the slides?\","
                + " \"sender_name\": \"Lee Chen\", \"sent_at\": \"2026-01-01T10:00:00Z\", \"read_at\": null, \"_owner\": \"user:jane@eventapp.example\"}");
        org.robolectric.android.util.concurrent.PausedExecutorService refreshing = Host.holdBackgroundWork();
        shadowOf(inbox).clickMenuItem(R.id.action_refresh);
        inboxScreen.pause().stop().destroy();
        refreshing.runAll();
        assertEquals(1, count(app.getContentResolver().query(MessageProvider.getContentUri(1), new String[]{"_id"}, "subject = 'Slides?'", null, null)));
    }

    @Test
    public void aMessageToASuggestedRecipientIsSentAndTheAnswerShown() throws Exception {
        MessageListActivity inbox = openFeature(app, "messages");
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
        // Another name typed over the picked one, and not picked, is no recipient: nothing is sent.
        send.recipientEditText.setText("Mei Lin");
        send.findViewById(R.id.send_button).performClick();
        assertTrue(send.recipientEditText.hasFocus() && ShadowDialog.getLatestDialog() == null);
        send.recipientEditText.setText("Omar Haddad");
        send.findViewById(R.id.send_button).performClick();
        Host.await(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog answer = ShadowDialog.getLatestDialog();
        assertEquals("Your message has been sent!", ((TextView) answer.findViewById(android.R.id.message)).getText().toString());
        assertTrue(standIn("data").toString().contains("Lunch at noon?"));
    }

    @Test
    public void aReplySentWhileTheScreenTurnsIsDeliveredAndTheGoneScreenLeftAlone() throws Exception {
        org.robolectric.android.controller.ActivityController<MessageSendActivity> controller = Robolectric.buildActivity(MessageSendActivity.class,
                new Intent(app, MessageSendActivity.class).putExtra("author_id", 102L).putExtra("author_kind", "attendee")).setup();
        MessageSendActivity send = controller.get();
        Host.await(() -> send.recipientEditText.getText().toString().equals("Omar Haddad"));
        send.subjectEditText.setText("Turning");
        send.bodyEditText.setText("Sent while turning");
        org.robolectric.android.util.concurrent.PausedExecutorService sending = Host.holdBackgroundWork();
        send.findViewById(R.id.send_button).performClick();
        controller.recreate();
        sending.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(standIn("data").toString().contains("Sent while turning"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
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
        HomeActivity home = openFeature(app, "home");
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
        HomeActivity home = openFeature(app, "home");
        ViewGroup tweets = ReflectionHelpers.getField(find(home.findViewById(R.id.pinned_panels), PanelTweetView.class), "tweets");
        Host.await(() -> tweets.getChildCount() == 2);
        TweetView tweet = (TweetView) tweets.getChildAt(0);
        ImageView avatar = ReflectionHelpers.getField(tweet, "avatarView");
        Host.await(() -> avatar.getDrawable() != null);
        String id = tweet.getTweetId();
        for (String shown : new String[]{"Summit News", "@samplesummit", "Doors open at 8! #samplesummit"}) {
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            tweet.findViewsWithText(found, shown, View.FIND_VIEWS_WITH_TEXT);
            assertEquals(shown, 1, found.size());
        }
        ViewGroup footer = (ViewGroup) tweet.getChildAt(2);
        String[] links = {"https://twitter.com/intent/tweet?in_reply_to=", "https://twitter.com/intent/retweet?tweet_id=", "https://twitter.com/intent/favorite?tweet_id="};
        for (int i = 0; i < 3; i++) {
            footer.getChildAt(i + 1).performClick();
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(links[i] + id, opened.getDataString());
        }
    }

    /** What another user does meanwhile, straight at the server: its answer's body. */
    String elsewhere(String method, URI uri, String json) throws Exception {
        okhttp3.RequestBody body = json == null ? null : JsonRequestBody.create(json);
        try (Response response = method.equals("POST") ? app.getActiveGathering().getEndpoint().post(uri, body)
                : app.getActiveGathering().getEndpoint().delete(uri, body)) {
            return response.body().string();
        }
    }

    URI uri(String resource, long id, String path) {
        return URI.create(app.getActiveGathering().getConfiguration().getResourceUri(resource, id) + path);
    }

    static long id(String json) {
        return new com.google.gson.JsonParser().parse(json).getAsJsonObject().get("id").getAsLong();
    }

    @Test
    public void aStorysCommentsArriveLiveAndTheFullListOpensAuthorsAndHoldsModeratedComments() throws Exception {
        org.robolectric.android.controller.ActivityController<NewsStoryActivity> storyScreen = Robolectric.buildActivity(NewsStoryActivity.class,
                new Intent(app, NewsStoryActivity.class).putExtra("news_story_id", 951L).putExtra("feature_id", 25L)).setup();
        NewsStoryActivity story = storyScreen.get();
        View embedded = story.commentListFragment.getView();
        Host.await(() -> ((TextView) embedded.findViewById(R.id.comment_text)).getText().length() > 0 && app.getPusherClient().getGatheringChannel().isSubscribed());
        long live = id(elsewhere("POST", uri("news_stories", 951, "/comments"), "{\"text\":\"Coffee is in the foyer\"}"));
        Host.await(() -> embedded.findViewById(R.id.footer_text) != null);
        ((View) embedded.findViewById(R.id.footer_text).getParent()).performClick();

        org.robolectric.android.controller.ActivityController<CommentListActivity> allScreen = Robolectric.buildActivity(CommentListActivity.class, shadowOf(story).getNextStartedActivity()).setup();
        CommentListActivity all = allScreen.get();
        ListView list = ((android.support.v4.app.ListFragment) all.getSupportFragmentManager().findFragmentById(R.id.comment_list_fragment)).getListView();
        Host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Coffee is in the foyer", ((TextView) newest.findViewById(R.id.comment_text)).getText().toString());
        assertEquals("Jane Doe", ((TextView) newest.findViewById(R.id.comment_author_name)).getText().toString());
        assertTrue(((TextView) newest.findViewById(R.id.comment_created_at)).getText().length() > 0);
        int lee = 2;
        assertEquals("Lee Chen", ((TextView) list.getAdapter().getView(lee, null, list).findViewById(R.id.comment_author_name)).getText().toString());
        shadowOf(list).performItemClick(lee);
        assertEquals(103L, shadowOf(all).getNextStartedActivity().getLongExtra("attendee_id", 0));

        elsewhere("DELETE", uri("news_stories", 951, "/comments/" + live), null);
        Host.await(() -> list.getAdapter().getCount() == 3);
        ((TextView) all.findViewById(R.id.new_comment_text)).setText("Cheap spam here");
        all.findViewById(R.id.send_button).performClick();
        Host.await(() -> app.getString(R.string.moderated_comments_message).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((TextView) all.findViewById(R.id.new_comment_text)).getText().toString());
        assertEquals(3, list.getAdapter().getCount());

        // A comment whose post runs once the user has left the full list, or the story, is still posted.
        org.robolectric.android.util.concurrent.PausedExecutorService posting = Host.holdBackgroundWork();
        ((TextView) all.findViewById(R.id.new_comment_text)).setText("Foyer at noon");
        all.findViewById(R.id.send_button).performClick();
        allScreen.pause().stop().destroy();
        ((TextView) embedded.findViewById(R.id.new_comment_text)).setText("Foyer at one");
        embedded.findViewById(R.id.send_button).performClick();
        storyScreen.pause().stop().destroy();
        posting.runAll();
        try (Response comments = app.getActiveGathering().getEndpoint().get(uri("news_stories", 951, "/comments"))) {
            String posted = comments.body().string();
            assertTrue(posted, posted.contains("Foyer at noon") && posted.contains("Foyer at one"));
        }
    }

    static SocialArrayAdapter feed(android.app.Activity activity) {
        return (SocialArrayAdapter) ((RecyclerView) activity.findViewById(R.id.social_recycler_view)).getAdapter();
    }

    static SocialViewHolder row(android.app.Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.social_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return (SocialViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void thePhotoFeedShowsLikesAndCommentsTogglesLikesAndOpensTheGridPagerAndPhoto() throws Exception {
        PhotoListActivity photos = openFeature(app, "photos");
        Host.await(() -> feed(photos).getItemCount() == 1);
        SocialViewHolder photo = row(photos, 0);
        assertEquals("1 " + app.getString(R.string.label_like_singular_noun), photo.likeCountView.getText().toString());
        assertEquals("Omar Haddad Nice shot", ((TextView) photo.commentsView.getChildAt(0)).getText().toString());
        photo.likeImageView.performClick();
        assertEquals(app.getString(R.string.label_like_verb), photo.likeCountView.getText().toString());
        Host.fireAlarms();
        Host.await(() -> Host.serverList("photos").contains("\"like_count\":0"));
        row(photos, 0).likeImageView.performClick();
        Host.fireAlarms();
        Host.await(() -> Host.serverList("photos").contains("\"like_count\":1"));

        photos.onOptionsItemSelected(shadowOf(photos).getOptionsMenu().findItem(R.id.menu_action_grid));
        ImageActivity grid = start(shadowOf(photos).getNextStartedActivity());
        android.widget.GridView cells = grid.findViewById(R.id.grid);
        Host.await(() -> cells.getAdapter() != null && cells.getAdapter().getCount() == 1);
        cells.performItemClick(cells.getAdapter().getView(0, null, cells), 0, 0);
        ImageActivity pager = start(shadowOf(grid).getNextStartedActivity());
        android.support.v4.view.ViewPager pages = pager.findViewById(R.id.pager);
        assertEquals(1, pages.getAdapter().getCount());

        row(photos, 0).itemView.performClick();
        PhotoActivity shown = start(shadowOf(photos).getNextStartedActivity());
        Host.await(() -> feed(shown).getItemCount() == 2);
        assertEquals("Nice shot", feed(shown).getItem(1).text);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.new_comment_form_view).getVisibility());
    }

    @Test
    public void thePhotoFeedLoadsTheNextPageAsItScrolls() throws Exception {
        URI photos = URI.create(app.getActiveGathering().getConfiguration().getResourceUri("photos").toString());
        for (int i = 0; i < 20; i++) {
            if (i == 10) Thread.sleep(1100);
            elsewhere("POST", photos, "{\"text\":\"Hall " + i + "\",\"image_url\":\"https://api.eventapp.example/images/ffe5d9-hall.png\"}");
        }
        PhotoListActivity list = openFeature(app, "photos");
        Host.await(() -> feed(list).getItemCount() == 20);
        row(list, 0);
        ((RecyclerView) list.findViewById(R.id.social_recycler_view)).scrollBy(0, 100000);
        Host.await(() -> feed(list).getItemCount() == 21);
        assertEquals(2002L, (long) feed(list).getItem(20).entityId);
    }

    @Test
    public void thePostFeedOpensAPostWithItsComments() throws Exception {
        PostListActivity posts = openFeature(app, "posts");
        Host.await(() -> feed(posts).getItemCount() == 2);
        int commented = feed(posts).getItem(0).entityId == 2001 ? 0 : 1;
        assertEquals("Jane Doe Front row!", ((TextView) row(posts, commented).commentsView.getChildAt(0)).getText().toString());
        row(posts, commented).itemView.performClick();
        PostActivity post = start(shadowOf(posts).getNextStartedActivity());
        Host.await(() -> feed(post).getItemCount() == 2);
        assertEquals("Who else is at the keynote?", feed(post).getItem(0).text);
        assertEquals("Front row!", feed(post).getItem(1).text);
        assertEquals(View.VISIBLE, post.findViewById(R.id.new_comment_form_view).getVisibility());
    }

    @Test
    public void theActivityFeedShowsThePhotosAndPostsOfItsFeatures() throws Exception {
        SocialListActivity activity = openFeature(app, "activity_feed");
        Host.await(() -> feed(activity).getItemCount() == 3);
        java.util.Set<String> kinds = new java.util.HashSet<>();
        for (int i = 0; i < 3; i++) kinds.add(feed(activity).getItem(i).kind);
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("photo", "post")), kinds);
    }

    @Test
    public void theAddButtonComposesAPostWithACameraPhotoThatGoesToS3AndIntoTheFeed() throws Exception {
        PostListActivity posts = openFeature(app, "posts");
        Host.await(() -> feed(posts).getItemCount() == 2);
        posts.findViewById(R.id.action_button).performClick();
        SocialComposeActivity compose = start(shadowOf(posts).getNextStartedActivity());
        // As on a device, the public Pictures directory lies in external storage (Robolectric keeps the two apart).
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(android.os.Environment.getExternalStoragePublicDirectory(null).toPath());
        compose.findViewById(R.id.compose_camera_button).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(compose).getNextStartedActivityForResult();
        android.net.Uri output = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (java.io.OutputStream out = app.getContentResolver().openOutputStream(output)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(compose).receiveResult(camera.intent, android.app.Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, compose.findViewById(R.id.compose_image).getVisibility());
        ((TextView) compose.findViewById(R.id.compose_text)).setText("Stage view");
        compose.onOptionsItemSelected(shadowOf(compose).getOptionsMenu().findItem(R.id.menu_action_submit));
        Host.await(compose::isFinishing);
        assertEquals(app.getString(R.string.social_compose_posted), ShadowToast.getTextOfLatestToast());
        Host.await(() -> feed(posts).getItemCount() == 3);
        assertEquals("Stage view", feed(posts).getItem(0).text);
        String image = feed(posts).getItem(0).mediaObjects.get(0).originalImageUrl;
        assertTrue(image, image.startsWith("https://eventapp-media.s3.amazonaws.com/"));
        try (Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(image).build()).execute()) {
            assertEquals(200, response.code());
        }

        app.identified(app.getAPIEndpoint().identify(URI.create("https://api.eventapp.example/apps/YOUR_APP_ID/identities")));
        posts.findViewById(R.id.action_button).performClick();
        assertEquals(VisitorIdentificationActivity.class.getName(), shadowOf(posts).getNextStartedActivity().getComponent().getClassName());
    }

    /** The device's gallery: serves one JPEG as a media document. */
    public static class Gallery extends android.content.ContentProvider {
        static java.io.File image;
        @Override public boolean onCreate() { return true; }
        @Override public String getType(android.net.Uri uri) { return "image/jpeg"; }
        @Override public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
            return android.os.ParcelFileDescriptor.open(image, android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void aPhotoChosenFromTheGalleryIsPosted() throws Exception {
        Gallery.image = new java.io.File(app.getCacheDir(), "beach.jpg");
        try (java.io.OutputStream out = new java.io.FileOutputStream(Gallery.image)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        Robolectric.setupContentProvider(Gallery.class, "com.android.providers.media.documents");
        SocialComposeActivity compose = start(new Intent(app, SocialComposeActivity.class).putExtra("feature_id", 35L));
        compose.findViewById(R.id.compose_gallery_button).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(compose).getNextStartedActivityForResult();
        shadowOf(compose).receiveResult(chooser.intent, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://com.android.providers.media.documents/document/image%3A1")));
        assertEquals(View.VISIBLE, compose.findViewById(R.id.compose_image).getVisibility());
        compose.onOptionsItemSelected(shadowOf(compose).getOptionsMenu().findItem(R.id.menu_action_submit));
        Host.await(compose::isFinishing);
        assertTrue(Host.serverList("photos").contains("https://eventapp-media.s3.amazonaws.com/"));
    }

    @Test
    public void postsAndCommentsMadeElsewhereAppearAndLeaveLive() throws Exception {
        PostListActivity posts = openFeature(app, "posts");
        Host.await(() -> feed(posts).getItemCount() == 2 && app.getPusherClient().getGatheringChannel().isSubscribed());
        long post = id(elsewhere("POST", URI.create(app.getActiveGathering().getConfiguration().getResourceUri("posts").toString()), "{\"text\":\"Live from the hall\"}"));
        Host.await(() -> feed(posts).getItemCount() == 3);
        assertEquals("Live from the hall", feed(posts).getItem(0).text);
        elsewhere("DELETE", uri("posts", post, ""), null);
        Host.await(() -> feed(posts).getItemCount() == 2);

        PostActivity opened = start(new Intent(app, PostActivity.class).putExtra("post_id", 2001L).putExtra("feature_id", 36L));
        Host.await(() -> feed(opened).getItemCount() == 2);
        long comment = id(elsewhere("POST", uri("posts", 2001, "/comments"), "{\"text\":\"What a crowd\"}"));
        Host.await(() -> feed(opened).getItemCount() == 3);
        assertEquals("What a crowd", feed(opened).getItem(2).text);
        elsewhere("DELETE", uri("posts", 2001, "/comments/" + comment), null);
        Host.await(() -> feed(opened).getItemCount() == 2);
    }

    @Test
    public void theDeviceRegistersForPushAndAPushMessagePostsANotificationThatOpensTheApp() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.await(() -> ((java.util.Map<?, ?>) standIn("pushTokens")).containsKey("user:jane@eventapp.example"));
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, MessagingService.class).putExtra("message", "Keynote moved to Hall B");
        Robolectric.buildService(MessagingService.class, push).create().startCommand(0, 1);
        android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        android.app.Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(NotificationsHelper.CHANNEL_ID, notification.getChannelId());
        assertTrue(shadowOf(notification).getContentText().toString().contains("Keynote moved to Hall B"));
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
