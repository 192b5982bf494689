package com.zenmebex.android.services;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zenmebex.android.util.BroadcastUtils;

/**
 * Binds to GatheringSyncService and forwards its local start and stop broadcasts to the subclass
 * hooks.
 */
public abstract class GatheringSyncServiceConnection extends BroadcastReceiver implements ServiceConnection {

    protected Context context;
    protected boolean boundToService;
    protected GatheringSyncService service;

    public GatheringSyncServiceConnection(Context context, boolean bind) {
        this.context = context;
        if (bind) {
            bindToService();
        }
    }

    public void bindToService() {
        // BIND_AUTO_CREATE creates the service if it is not running.
        context.bindService(new Intent(context, GatheringSyncService.class), this, Context.BIND_AUTO_CREATE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(GatheringSyncService.ACTION_START);
        filter.addAction(GatheringSyncService.ACTION_STOP);
        BroadcastUtils.registerLocalBroadcastReceiver(context, this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(GatheringSyncService.ACTION_START)) {
            // service is null if a broadcast arrives before onServiceConnected.
            onSyncStarted(service);
        } else if (intent.getAction().equals(GatheringSyncService.ACTION_STOP)) {
            onSyncStopped(service);
        }
    }

    protected abstract void onSyncStarted(GatheringSyncService service);

    protected abstract void onSyncStopped(GatheringSyncService service);

    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        service = (GatheringSyncService) ((LocalService.LocalBinder) iBinder).getService();
        boundToService = true;
    }

    public void onServiceDisconnected(ComponentName componentName) {
        boundToService = false;
    }

    public void unbindFromService() {
        // unbindService is called only while connected; the receiver is unregistered either way.
        if (boundToService) {
            context.unbindService(this);
        }
        BroadcastUtils.unregisterLocalBroadcastReceiver(context, this);
        boundToService = false;
    }
}
