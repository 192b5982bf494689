package com.zenmebex.android.widget;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmebex.android.Application;
import com.zenmebex.android.Host;
import com.zenmebex.android.R;
import com.zenmebex.android.activities.HomeActivity;
import com.zenmebex.android.activities.PhotoActivity;
import com.zenmebex.android.activities.SpeakerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;

import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenWidgetsTest {
    Application app;

    static <T> T panel(ViewGroup panels, Class<T> type) {
        for (int i = 0; i < panels.getChildCount(); i++) {
            if (type.isInstance(panels.getChildAt(i))) return type.cast(panels.getChildAt(i));
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    void load(String... resources) {
        for (String resource : resources) {
            app.getActiveGathering().getConfiguration().getResourceDependency(resource).load(app.getResources(), app.getContentResolver());
        }
    }

    @Before
    public void openTheSummit() throws Exception {
        app = Host.openTheSummit();
    }

    @org.junit.After
    public void finish() throws Exception {
        Host.finish();
    }

    @Test
    public void theHomeShowsItsConfiguredPanelsFilledFromTheGathering() throws Exception {
        load("speakers", "tweets");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewGroup scrolling = home.findViewById(R.id.scroll_panels);
        ViewGroup pinned = home.findViewById(R.id.pinned_panels);
        PanelSpeakerView speakers = panel(scrolling, PanelSpeakerView.class);
        PanelTweetView tweets = panel(pinned, PanelTweetView.class);
        Host.await(() -> speakers.speakersView.getChildCount() == 2 && tweets.tweets.getChildCount() > 0);

        // The title panel's "title" setting replaces heading1.
        PanelTitleView title = panel(scrolling, PanelTitleView.class);
        assertEquals("Sample Summit", ((TextView) title.getChildAt(1)).getText().toString());
        assertTrue(title.getChildAt(0).getHeight() > 0 && title.getChildAt(3).getBottom() <= title.getHeight()); // logo and headings whole
        assertEquals(11, scrolling.getChildCount() + pinned.getChildCount());
        ViewGroup first = (ViewGroup) speakers.speakersView.getChildAt(0);
        assertEquals("Ada Byron", ((TextView) first.getChildAt(1)).getText().toString());
        first.performClick();
        assertEquals(SpeakerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCommentTypedUnderAPhotoIsPostedAndTheBoxCleared() throws Exception {
        load("attendee_profile", "member_profile");
        Intent intent = new Intent(app, PhotoActivity.class).putExtra("photo_id", 2002L).putExtra("feature_id", 35L);
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        EditText text = photo.findViewById(R.id.new_comment_text);
        text.setText("Great light");
        photo.findViewById(R.id.send_button).performClick();
        Host.await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().equals(app.getString(R.string.comment_saved))
                || ShadowToast.getTextOfLatestToast().equals(app.getString(R.string.moderated_comments_message)));
        assertEquals("", text.getText().toString());
        URI comments = URI.create(app.getActiveGathering().getConfiguration().getResourceUri("photos", 2002) + "/comments");
        try (Response response = app.getActiveGathering().getEndpoint().get(comments)) {
            assertTrue(response.body().string().contains("Great light"));
        }
    }
}
