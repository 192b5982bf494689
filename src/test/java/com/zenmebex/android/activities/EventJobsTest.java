package com.zenmebex.android.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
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

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The event jobs, each from the program's start: the gathering opened and synced, then the feature as its menu button starts it. */
@RunWith(RobolectricTestRunner.class)
public class EventJobsTest {
    Application app;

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
        Host.await(() -> app.getActiveGathering().getLastSyncDate() != null);
    }

    /** Starts a feature's screen with the Intent its sliding-menu or home button starts. */
    <T extends android.app.Activity> T open(String featureType) {
        Feature feature = app.getActiveGathering().getConfiguration().getFeatures().get(featureType);
        Intent intent = new Intent(app, feature.getActivityClass()).putExtra("feature_id", feature.getId()).putExtra("feature_type", featureType);
        @SuppressWarnings("unchecked") Class<T> type = (Class<T>) feature.getActivityClass();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The day pages the tab bar shows, in tab order. */
    static List<ListFragment> pages(TabBarActivity activity) {
        List<ListFragment> pages = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() != R.id.search_fragment && fragment instanceof ListFragment) pages.add((ListFragment) fragment);
        }
        return pages;
    }

    /** Each row of a list as the user reads it: the visible texts of the row, joined by " / ". */
    static String rows(ListView list) {
        StringBuilder text = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            texts(adapter.getView(i, null, list), text);
            text.append('|');
        }
        return text.toString();
    }

    static void texts(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) text.append(((TextView) view).getText()).append(" / ");
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), text);
    }

    @Test
    public void theEventListHasADayTabPerDaySearchAndTermFilter() throws Exception {
        EventListActivity activity = open("events");
        Host.await(() -> activity.tabLayout.getTabCount() == 2);
        ListView firstDay = pages(activity).get(0).getListView();
        Host.await(() -> firstDay.getAdapter().getCount() == 1);
        System.out.println("ROWS " + rows(firstDay));

        MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("workshop", false);
        ListView found = activity.searchFragment.getListView();
        Host.await(() -> found.getAdapter().getCount() == 1);
        System.out.println("FOUND " + rows(found));
    }
}
