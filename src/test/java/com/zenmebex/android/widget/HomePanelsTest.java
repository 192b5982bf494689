package com.zenmebex.android.widget;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmebex.android.Application;
import com.zenmebex.android.R;
import com.zenmebex.android.activities.HomeActivity;
import com.zenmebex.android.activities.SpeakerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomePanelsTest {

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    static <T> T panel(ViewGroup panels, Class<T> type) {
        for (int i = 0; i < panels.getChildCount(); i++) {
            if (type.isInstance(panels.getChildAt(i))) return type.cast(panels.getChildAt(i));
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void theHomeShowsItsConfiguredPanelsFilledFromTheGathering() throws Exception {
        server.StandInServer.reset();
        Application app = (Application) RuntimeEnvironment.getApplication();
        app.identified(app.getAPIEndpoint().identify(URI.create("https://api.eventapp.example/apps/YOUR_APP_ID/identities")));
        app.reloadConfiguration();
        waitFor(app::isAppConfigurationLoaded);
        app.setActiveGathering(app.getAppConfiguration().getGathering(1));
        for (String resource : new String[]{"speakers", "tweets"}) {
            app.getActiveGathering().getConfiguration().getResourceDependency(resource).load(app.getResources(), app.getContentResolver());
        }

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewGroup scrolling = home.findViewById(R.id.scroll_panels);
        ViewGroup pinned = home.findViewById(R.id.pinned_panels);
        PanelSpeakerView speakers = panel(scrolling, PanelSpeakerView.class);
        PanelTweetView tweets = panel(pinned, PanelTweetView.class);
        waitFor(() -> speakers.speakersView.getChildCount() == 2 && tweets.tweets.getChildCount() > 0);

        // The title panel's "title" setting replaces heading1; heading2 and 3 stay.
        PanelTitleView title = panel(scrolling, PanelTitleView.class);
        assertEquals("Sample Summit", ((TextView) title.getChildAt(1)).getText().toString());
        assertEquals(11, scrolling.getChildCount() + pinned.getChildCount());
        ViewGroup first = (ViewGroup) speakers.speakersView.getChildAt(0);
        assertEquals("Ada Byron", ((TextView) first.getChildAt(1)).getText().toString());
        first.performClick();
        assertEquals(SpeakerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
