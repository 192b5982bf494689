package com.zenmebex.android;

import android.app.AlarmManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zenmebex.android.services.AppConfigurationSyncService;
import com.zenmebex.android.services.GatheringSyncService;
import com.zenmebex.android.services.UserEntityUploadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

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
}
