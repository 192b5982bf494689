package com.zenmebex.android.services;

import android.content.Context;
import android.content.Intent;

import com.zenmebex.android.api.GatheringUploader;
import com.zenmebex.android.data.configuration.Gathering;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UserEntityUploadService extends LocalService {

    ThreadPoolExecutor executor;

    public static void execute(Context context) {
        context.startService(new Intent(context, UserEntityUploadService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // With an unbounded queue the pool never grows past its two core threads; extra passes
        // wait in the queue.
        executor = new ThreadPoolExecutor(2, 4, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command queues a full upload pass, so two passes may run at once.
        executor.execute(uploadEverything());
        return START_NOT_STICKY;
    }

    Runnable uploadEverything() {
        // Scheduled when the task is built, before any upload, so the repeat stays in place even
        // if an upload fails.
        Scheduler.scheduleExecution(UserEntityUploadService.this, getClass());
        return new Runnable() {
            @Override
            public void run() {
                for (final Gathering gathering : getGDApplication().getAppConfiguration().getGatherings()) {
                    if (gathering.isAccessible()) {
                        // Called directly, so a pass uploads its gatherings one after another on
                        // one thread.
                        uploadResources(gathering).run();
                    }
                }
            }
        };
    }

    Runnable uploadResources(final Gathering gathering) {
        return new Runnable() {
            @Override
            public void run() {
                new GatheringUploader(getResources(), getContentResolver(), gathering).upload();
            }
        };
    }
}
