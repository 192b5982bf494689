package com.zenmebex.android.services;

import android.content.Context;
import android.content.Intent;

import com.zenmebex.android.data.ResourceDependency;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.GatheringConfiguration;
import com.zenmebex.android.util.BroadcastUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GatheringSyncService extends LocalService {

    ResourceDependencySyncExecutor executor;
    public static final String ACTION_START = "org.ncchca.gd.events.GatheringSyncService.ACTION_START";
    public static final String ACTION_STOP = "org.ncchca.gd.events.GatheringSyncService.ACTION_STOP";
    static final String LOG_TAG = "org.ncchca.gd.events.GatheringSyncService";
    public static final String SERVICE_ID = "org.ncchca.gd.events.GatheringSyncService";

    public static Context serviceContext;

    public static void execute(Context context, Gathering gathering) {
        // Each call overwrites this shared field with the caller's application context.
        serviceContext = context.getApplicationContext();
        Intent intent = new Intent(context, GatheringSyncService.class);
        intent.putExtra("gathering_id", gathering.getId());
        context.startService(intent);
    }

    public boolean isSyncing() {
        return executor.isSyncing();
    }

    /**
     * One dependency's load or unload. Cancelling only has an effect before run starts: a task
     * already running finishes, and a completed task is never marked cancelled.
     */
    abstract class ResourceSync implements Runnable {

        final ResourceDependency dependency;
        boolean completed = false;
        boolean cancelled = false;

        ResourceSync(ResourceDependency dependency) {
            this.dependency = dependency;
        }

        public void cancel() {
            // Once completed, cancelled stays false; isFinished is true either way.
            cancelled = !completed;
        }

        public Gathering getGathering() {
            return dependency.getGathering();
        }

        public boolean isFinished() {
            return cancelled || completed;
        }

        public void run() {
            if (cancelled)
                return;

            try {
                sync();
            } finally {
                // Set in finally so a failing sync still counts as finished and cannot keep
                // isSyncing true.
                completed = true;
            }
        }

        protected abstract void sync();
    }

    class ResourceUnloader extends ResourceSync {

        ResourceUnloader(ResourceDependency dependency) {
            super(dependency);
        }

        @Override
        public void sync() {
            dependency.getGathering().getETagStore().remove(dependency.getResourceId());
            dependency.unload(getContentResolver());
        }
    }

    class ResourceLoader extends ResourceSync {

        ResourceLoader(ResourceDependency dependency) {
            super(dependency);
        }

        @Override
        public void sync() {
            dependency.load(getResources(), getContentResolver());
        }
    }

    class ResourceDependencySyncExecutor extends ThreadPoolExecutor {

        List<ResourceSync> resourceSyncs = new ArrayList<>();

        ResourceDependencySyncExecutor() {
            // Fixed pool of four threads with an unbounded queue; the keep-alive of 0 has no
            // effect because core equals max.
            super(4, 4, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
            prestartAllCoreThreads();
        }

        @Override
        protected void afterExecute(Runnable runnable, Throwable throwable) {
            super.afterExecute(runnable, throwable);
            // Only ResourceSync tasks are submitted here; any other runnable would fail this cast.
            final Gathering gathering = ((ResourceSync) runnable).getGathering();

            // The date is set only when no unfinished task remains for this gathering; cancelled
            // tasks count as finished.
            if (isSyncFinished(gathering)) {
                gathering.setLastSyncDate(new Date());
            }

            // Once the queue is drained and every task is finished, the list is cleared and
            // ACTION_STOP is broadcast.
            synchronized (resourceSyncs) {
                if (getQueue().isEmpty() && !isSyncing()) {
                    resourceSyncs.clear();
                    BroadcastUtils.sendLocal(GatheringSyncService.this, new Intent(ACTION_STOP));
                }
            }
        }

        boolean isSyncing() {
            synchronized (resourceSyncs) {
                for (ResourceSync sync : resourceSyncs) {
                    if (!sync.isFinished()) {
                        return true;
                    }
                }
                return false;
            }
        }

        void sync(Gathering gathering) {
            // Queued tasks from an earlier sync stay in the queue but return at once when they
            // run.
            cancelCurrentSyncs();
            List<ResourceSync> syncs = new ArrayList<ResourceSync>();
            GatheringConfiguration gatheringData = gathering.getConfiguration();

            for (ResourceDependency dependency : gatheringData.getDependentResources()) {
                syncs.add(new ResourceLoader(dependency));
            }

            for (ResourceDependency dependency : gatheringData.getUnusedResources()) {
                syncs.add(new ResourceUnloader(dependency));
            }

            synchronized (resourceSyncs) {
                // Checked before the new tasks are added, or they would make isSyncing true.
                // Overlapping syncs therefore broadcast a single ACTION_START.
                if (syncs.isEmpty() && isSyncFinished(gathering)) {
                    gathering.setLastSyncDate(new Date());
                }
                if (!syncs.isEmpty() && !isSyncing()) {
                    BroadcastUtils.sendLocal(GatheringSyncService.this, new Intent(ACTION_START));
                }
                resourceSyncs.addAll(syncs);
            }

            // Loads are queued before unloads, but four threads may run them in any order.
            for (ResourceSync sync : syncs) {
                execute(sync);
            }
        }

        void cancelCurrentSyncs() {
            synchronized (resourceSyncs) {
                for (ResourceSync sync : resourceSyncs) {
                    sync.cancel();
                }
            }
        }

        private boolean isSyncFinished(Gathering gathering) {
            synchronized (resourceSyncs) {
                for (ResourceSync sync : resourceSyncs) {
                    // Gatherings are matched by id, not by object identity.
                    if ((sync.getGathering().getId() == gathering.getId()) && (!sync.isFinished())) {
                        return false;
                    }
                }
                return true;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        executor = new ResourceDependencySyncExecutor();
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Gathering gathering = getGDApplication().getGathering(intent.getExtras());
        // A missing or inaccessible gathering starts nothing, and no broadcast is sent.
        if ((gathering != null) && gathering.isAccessible()) {
            executor.sync(gathering);
        }
        return START_NOT_STICKY;
    }
}
