package com.zenmebex.android;

import android.app.AlarmManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zenmebex.android.data.configuration.Feature;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.services.AppConfigurationSyncService;
import com.zenmebex.android.services.GatheringSyncService;
import com.zenmebex.android.services.UserEntityUploadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.util.concurrent.ThreadPoolExecutor;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Robolectric leaves out and a device does: one running instance of each service, which
 * started services and bindings reach; alarms that come due; the main looper while the app's background
 * work (tasks, network) runs.
 */
public final class Host {
    static final Class<?>[] SERVICES = {GatheringSyncService.class, UserEntityUploadService.class, AppConfigurationSyncService.class};
    static final Map<Class<?>, Service> running = new HashMap<>();

    private Host() {
    }

    /** Creates the app's services and lets bindService reach them; call before the first screen starts. */
    public static void install() {
        running.clear();
        Context app = RuntimeEnvironment.getApplication();
        for (Class<?> type : SERVICES) {
            Service service = Robolectric.buildService(type.asSubclass(Service.class)).create().get();
            running.put(type, service);
            Intent intent = new Intent(app, type);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    intent, new ComponentName(app, type), service.onBind(intent));
        }
    }

    /** Delivers the services started since the last call to the running instances; returns how many. */
    public static int runStartedServices() {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        int count = 0;
        for (Intent intent; (intent = application.getNextStartedService()) != null; count++) {
            try {
                Service service = running.get(Class.forName(intent.getComponent().getClassName()));
                if (service != null) service.onStartCommand(intent, 0, count + 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return count;
    }

    /** Lets every scheduled alarm come due now: each sends its service intent. */
    public static void fireAlarms() throws Exception {
        AlarmManager manager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm; (alarm = shadowOf(manager).getNextScheduledAlarm()) != null; ) {
            manager.cancel(alarm.operation);
            alarm.operation.send();
        }
        runStartedServices();
    }

    /** Starts a feature's screen of the active gathering with the Intent its sliding-menu or home button starts. */
    public static <T extends android.app.Activity> T openFeature(Application app, String featureType) {
        return Host.<T>featureScreen(app, featureType).get();
    }

    /** The same, with the controller that takes the screen through its lifecycle. */
    public static <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> featureScreen(Application app, String featureType) {
        Feature feature = app.getActiveGathering().getConfiguration().getFeatures().get(featureType);
        Intent intent = new Intent(app, feature.getActivityClass()).putExtra("feature_id", feature.getId()).putExtra("feature_type", featureType);
        @SuppressWarnings("unchecked") Class<T> type = (Class<T>) feature.getActivityClass();
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Holds the background work of the app's AsyncTasks, as a busy device may, until runAll on the returned executor. */
    public static PausedExecutorService holdBackgroundWork() {
        PausedExecutorService held = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(held);
        return held;
    }

    /** Whether a barcode scanner's camera was resumed since the log was cleared: its CameraPreview logs each resume. */
    public static boolean cameraResumed() {
        return ShadowLog.getLogsForTag("CameraPreview").stream().anyMatch(log -> log.msg.equals("resume()"));
    }

    /** Runs the main looper and started services for the given time, or until the app starts a screen; returns its intent. */
    public static Intent settle(long millis) throws InterruptedException {
        long until = System.currentTimeMillis() + millis;
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            Intent next = application.getNextStartedActivity();
            if (next != null && next.getComponent() != null) return next;
            Thread.sleep(50);
        }
        return null;
    }

    /** Runs the main looper and started services until the condition holds (at most 20 s). */
    public static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long until = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > until) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            Thread.sleep(50);
        }
    }

    /** As each test starts: the stand-in server's data reset and the app's services installed; returns the app. */
    public static Application start() {
        server.StandInServer.reset();
        install();
        return (Application) RuntimeEnvironment.getApplication();
    }

    /** Identifies the app against the stand-in and waits until its configuration is loaded. */
    public static void identify(Application app) throws Exception {
        app.identified(app.getAPIEndpoint().identify(URI.create("https://api.eventapp.example/apps/YOUR_APP_ID/identities")));
        app.reloadConfiguration();
        await(app::isAppConfigurationLoaded);
    }

    /** Signs the user in with the configuration's authentication. */
    public static void signIn(Application app, String email, String password) throws Exception {
        app.authenticated(app.getAPIEndpoint().authenticate(app.getAppConfiguration().getAuthenticationUri(), email, password));
    }

    /** Opens the gathering as the app does (Application.setActiveGathering) and waits for its sync. */
    public static void openGathering(Application app, long id) throws Exception {
        app.setActiveGathering(app.getAppConfiguration().getGathering(id));
        await(() -> app.getActiveGathering().getLastSyncDate() != null);
    }

    /** The common start: identified, Jane signed in, the Sample Summit (gathering 1) opened and synced. */
    public static Application openTheSummit() throws Exception {
        Application app = start();
        identify(app);
        signIn(app, "jane@eventapp.example", "summit2024");
        openGathering(app, 1);
        return app;
    }

    /** As each test ends: the screens' loads finish while this test's providers still answer, and the live socket closes. */
    public static void finish() throws Exception {
        ThreadPoolExecutor loads = ReflectionHelpers.getStaticField(Class.forName("android.support.v4.content.ModernAsyncTask"), "THREAD_POOL_EXECUTOR");
        await(() -> loads.getActiveCount() == 0 && loads.getQueue().isEmpty());
        settle(200);
        ((Application) RuntimeEnvironment.getApplication()).getPusherClient().disconnect();
    }

    /** The stand-in's list of a resource of the open gathering, fetched as the app's endpoint fetches it. */
    public static String serverList(String resource) throws Exception {
        Gathering gathering = ((Application) RuntimeEnvironment.getApplication()).getActiveGathering();
        try (okhttp3.Response response = gathering.getEndpoint().get(gathering.getConfiguration().getResourceUri(resource))) {
            return response.body().string();
        }
    }
}
