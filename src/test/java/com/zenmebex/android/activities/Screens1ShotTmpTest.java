package com.zenmebex.android.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zenmebex.android.Application;
import com.zenmebex.android.services.GatheringSyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.net.URI;

import static com.zenmebex.android.activities.SocialAndPeopleScreensTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Screens1ShotTmpTest {
  void shot(android.app.Activity a, String name) throws Exception {
    View v = a.getWindow().getDecorView();
    v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
    v.layout(0, 0, 480, 1600);
    Bitmap b = Bitmap.createBitmap(480, 1600, Bitmap.Config.ARGB_8888);
    v.draw(new Canvas(b));
    try (FileOutputStream o = new FileOutputStream("/tmp/s1shots/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
  }

  @Test public void shots() throws Exception {
    server.StandInServer.reset();
    Application app = (Application) RuntimeEnvironment.getApplication();
    app.identified(app.getAPIEndpoint().identify(URI.create("https://api.eventapp.example/apps/YOUR_APP_ID/identities")));
    app.reloadConfiguration();
    waitFor(app::isAppConfigurationLoaded);
    app.authenticated(app.getAPIEndpoint().authenticate(app.getAppConfiguration().getAuthenticationUri(), "jane@eventapp.example", "summit2024"));
    app.setActiveGathering(app.getAppConfiguration().getGathering(1));
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GatheringSyncService.class), Robolectric.setupService(GatheringSyncService.class).onBind(null));
    for (String r : new String[]{"events", "speakers", "exhibitors", "attendee_profile", "favorited_events", "assigned_events", "personal_events", "meetings", "surveys", "locations", "videos"}) {
      if (app.getActiveGathering().getConfiguration().getResourceDependency(r) != null) app.getActiveGathering().getConfiguration().getResourceDependency(r).load(app.getResources(), app.getContentResolver());
    }
    EventActivity e = Robolectric.buildActivity(EventActivity.class, new Intent(app, EventActivity.class).putExtra("event_id", 401L)).setup().get();
    waitFor(() -> e.eventName != null);
    Thread.sleep(1500); shadowOf(android.os.Looper.getMainLooper()).idle();
    shot(e, "event");
    ExhibitorActivity x = Robolectric.buildActivity(ExhibitorActivity.class, new Intent(app, ExhibitorActivity.class).putExtra("exhibitor_id", 801L)).setup().get();
    waitFor(() -> x.loaded);
    Thread.sleep(1500); shadowOf(android.os.Looper.getMainLooper()).idle();
    shot(x, "exhibitor");
    shot(Robolectric.buildActivity(ScheduledEventListActivity.class).setup().get(), "schedule");
    shot(Robolectric.buildActivity(QrActivity.class).setup().get(), "qr");
    shot(Robolectric.buildActivity(AppLeadActivity.class).setup().get(), "applead");
    shot(Robolectric.buildActivity(PosterListActivity.class).setup().get(), "posters");
  }
}
