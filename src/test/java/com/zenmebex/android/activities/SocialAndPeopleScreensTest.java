package com.zenmebex.android.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.zenmebex.android.Application;
import com.zenmebex.android.R;
import com.zenmebex.android.data.SocialArrayAdapter;
import com.zenmebex.android.data.SocialMediaUpload;
import com.zenmebex.android.data.mappings.MemberProfileMapping;
import com.zenmebex.android.services.GatheringSyncService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.function.BooleanSupplier;

import okhttp3.Response;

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

    String serverList(String resource) throws Exception {
        try (Response response = app.getActiveGathering().getEndpoint().get(app.getActiveGathering().getConfiguration().getResourceUri(resource))) {
            return response.body().string();
        }
    }

    @Test
    public void thePostsFeedShowsPostsWithTheirCommentsAndOpensOne() throws Exception {
        PostListActivity activity = Robolectric.buildActivity(PostListActivity.class).setup().get();
        waitFor(() -> feed(activity).getItemCount() == 2);

        SocialArrayAdapter adapter = feed(activity);
        int commented = adapter.getItem(0).entityId == 2001 ? 0 : 1;
        assertEquals("post", adapter.getItem(1 - commented).kind);
        assertEquals(1, adapter.getItem(commented).comments.size());

        activity.findViewById(R.id.social_recycler_view).measure(1000, 2000);
        ((RecyclerView) activity.findViewById(R.id.social_recycler_view)).layout(0, 0, 1000, 2000);
        ((RecyclerView) activity.findViewById(R.id.social_recycler_view)).getChildAt(commented).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2001L, opened.getLongExtra("post_id", 0));
        assertEquals(36L, opened.getLongExtra("feature_id", 0));
    }

    @Test
    public void aPhotoIsShownWithAllOfItsComments() throws Exception {
        PhotoListActivity list = Robolectric.buildActivity(PhotoListActivity.class).setup().get();
        waitFor(() -> feed(list).getItemCount() == 1);
        Intent intent = new Intent(app, PhotoActivity.class).putExtra("photo_id", 2002L).putExtra("feature_id", 35L);
        PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        waitFor(() -> feed(activity).getItemCount() == 2);

        assertEquals("photo", feed(activity).getItem(0).kind);
        assertEquals(1, feed(activity).getItem(0).mediaObjects.size());
        assertEquals("comment", feed(activity).getItem(1).kind);
        assertEquals("Nice shot", feed(activity).getItem(1).text);
    }

    @Test
    public void aComposedPhotoGoesToS3AndIsPosted() throws Exception {
        File image = new File(app.getCacheDir(), "compose.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(app, SocialComposeActivity.class).putExtra("feature_id", 36L);
        SocialComposeActivity activity = Robolectric.buildActivity(SocialComposeActivity.class, intent).setup().get();
        activity.textView.setText("Hello from the compose screen");
        activity.composition = new SocialMediaUpload.ImageComposition(Uri.fromFile(image));
        activity.submit();
        waitFor(activity::isFinishing);

        String posts = serverList("posts");
        assertTrue(posts, posts.contains("Hello from the compose screen"));
        assertTrue(posts, posts.contains(".jpg"));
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
